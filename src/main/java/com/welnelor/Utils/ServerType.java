package com.welnelor.Utils;

/**
 * The HTTP methods a request can use.
 */
public class ServerType {

    public enum ServerRequestType {
        GET, POST, PUT
    }
}
