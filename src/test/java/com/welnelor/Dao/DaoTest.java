/*
 * Checks the Daos against the app's SQLite database under Robolectric, building model rows with
 * the small factory helpers at the end and reading them back through each Dao's lookups. The
 * asserts fix the rules callers rely on: a later write for the same key replaces the earlier
 * value, lookups with no match give null while list lookups give an empty list, lists come back in
 * a set order, and DbHelper.deleteAll clears the customer but keeps division rows. Each test
 * expects an empty database at its start, as the first customer assert shows.
 */
package com.welnelor.Dao;

import android.content.Context;

import com.welnelor.Model.Address;
import com.welnelor.Model.Customer;
import com.welnelor.Model.Division;
import com.welnelor.Model.DivisionSettings;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Model.Notes;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Model.RangeFuelPrice;
import com.welnelor.dbadapter.DbHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The Daos' lookups and writes over the real SQLite database.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    /**
     * The Robolectric application; every Dao here opens the database through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void customerIsStoredAndGoneAfterSignOutClear() {
        CustomerDao dao = new CustomerDao(context);
        // With no row stored yet, getCustomer answers null rather than an empty Customer.
        assertNull(dao.getCustomer());
        Customer customer = new Customer();
        customer.setId(7);
        customer.setEmail("jane@example.com");
        customer.setDivisionId("3");
        dao.insert(customer);
        customer.setEmail("new@example.com");
        // Inserting the same object again with a changed email must not leave the old email
        // visible: getCustomer returns the later one, with the division id kept.
        dao.insert(customer);
        assertEquals("new@example.com", dao.getCustomer().getEmail());
        assertEquals("3", dao.getCustomer().getDivisionId());
        // A division row is stored so the next steps can show what deleteAll leaves behind.
        new DivisionDao(context).insert(division(3, "30301,30302,"));

        // deleteAll is expected to drop the customer yet keep exactly the one division row
        // inserted above.
        DbHelper.getInstance(context).deleteAll();
        assertNull(dao.getCustomer());
        assertEquals(1, new DivisionDao(context).getDivisionDetails().size());
    }

    @Test
    public void settingsAreFoundByDivisionAndKey() {
        DivisionSettingDao dao = new DivisionSettingDao(context);
        // Both divisions use the same key; the single insert that follows rewrites division 1's
        // value.
        dao.insertAll(Arrays.asList(setting(1, "minimum_gallons", "100"), setting(2, "minimum_gallons", "50")));
        dao.insert(setting(1, "minimum_gallons", "150"));
        // Lookup is by division and key together: division 1 now gives 150, the later write, while
        // division 2 still gives 50.
        assertEquals("150", dao.getDivisionCompanySettings(1, "minimum_gallons").getGetDropDownValue());
        assertEquals("50", dao.getDivisionCompanySettings(2, "minimum_gallons").getGetDropDownValue());
        // An unknown key or an unknown division both yield null.
        assertNull(dao.getDivisionCompanySettings(1, "invoice_title"));
        assertNull(dao.getDivisionCompanySettings(9, "minimum_gallons"));

        CompanySettingDao companyDao = new CompanySettingDao(context);
        // Company settings are looked up by key alone, so the division id given to the helper
        // plays no part.
        companyDao.insert(setting(0, "payment_type", "Cash,Credit Card"));
        assertEquals("Cash,Credit Card", companyDao.getCompanySettings("payment_type").getGetDropDownValue());
        assertNull(companyDao.getCompanySettings("payment_card_type"));
    }

    @Test
    public void fuelTypesAndRangePricesAreFoundByDivisionAndFuel() {
        FuelTypeDao fuelDao = new FuelTypeDao(context);
        fuelDao.insertAll(Arrays.asList(fuel(1, 10, "Propane"), fuel(2, 10, "Heating Oil"), fuel(3, 20, "Propane")));
        // Fuels 1 and 2 belong to division 10; fuel 3 is in division 20 and is not counted.
        assertEquals(2, fuelDao.getFuelTypesByDivisionId(10).size());
        // The same name exists in two divisions; the division picks fuel 3, not fuel 1.
        assertEquals(3, fuelDao.getFuelTypeIdByDivisionId("Propane", 20).getId());
        // A name with no row in the division yields null.
        assertNull(fuelDao.getFuelTypeIdByDivisionId("Diesel", 10));
        assertEquals("Heating Oil", fuelDao.getFuelTypes(2).getName());
        // An id with no row yields null.
        assertNull(fuelDao.getFuelTypes(99));

        RangeFuelPriceDao rangeDao = new RangeFuelPriceDao(context);
        // Fuel 1's ranges are inserted with the higher start first, and fuel 2 has one range of
        // its own.
        rangeDao.insertAll(Arrays.asList(range(1, "100", "499", "2.50"), range(1, "0", "99", "2.90"),
                range(2, "0", "999", "3.10")));
        ArrayList<RangeFuelPrice> ranges = rangeDao.getRangePriceByFuelId(1);
        // getRangePriceByFuelId returns only fuel 1's ranges, ordered by start: the 0 range comes
        // before the 100 range whatever the insert order.
        assertEquals(Arrays.asList("0", "100"), Arrays.asList(ranges.get(0).getGallonStartRange(),
                ranges.get(1).getGallonStartRange()));
        // The quantity picks the range holding it, ends included: 99 is the top of 0 to 99 and
        // gives 2.90, and 250.5 falls in 100 to 499 and gives 2.50.
        assertEquals("2.90", rangeDao.getRangePriceByQuantity(1, 99f).getPpg());
        assertEquals("2.50", rangeDao.getRangePriceByQuantity(1, 250.5f).getPpg());
        // 500 lies past every range of fuel 1, so no price is found.
        assertNull(rangeDao.getRangePriceByQuantity(1, 500f));
        // A fuel with no ranges gives an empty list, not null.
        assertTrue(rangeDao.getRangePriceByFuelId(5).isEmpty());
    }

    @Test
    public void divisionIsFoundByZipInItsDeliveryLocations() {
        DivisionDao dao = new DivisionDao(context);
        // Delivery locations are comma lists, one with a space after a comma and a trailing comma,
        // the other a single zip with no comma.
        dao.insertAll(Arrays.asList(division(1, "30301, 30302,"), division(2, "10001")));
        // 30302 is found though it follows a space and ends with a comma in the stored list.
        assertEquals(1, dao.getDivisionDetailsByZipCode("30302").getId());
        assertEquals(2, dao.getDivisionDetailsByZipCode("10001").getId());
        // 3030 is only the start of stored zips and is not matched, so a zip must equal a whole
        // entry.
        assertNull(dao.getDivisionDetailsByZipCode("3030"));
    }

    @Test
    public void notesByServerIdAndUnreadNotificationCount() {
        NotesDao notesDao = new NotesDao(context);
        notesDao.insertAll(Arrays.asList(note(1, 55, "first"), note(2, 55, "second"), note(3, 56, "other")));
        // Notes are fetched by notable id, not by note id: 55 gives the two notes tied to it, in
        // the order first then second.
        ArrayList<Notes> notes = notesDao.getNotesFromId(55);
        assertEquals(2, notes.size());
        assertEquals("first", notes.get(0).getNote());
        // 1 is a note's own id, not a notable id, so nothing is found.
        assertTrue(notesDao.getNotesFromId(1).isEmpty());

        NotificationDao notificationDao = new NotificationDao(context);
        // An empty notification table counts zero unread.
        assertEquals(0, notificationDao.getUnReadNotificationCount());
        notificationDao.insert("{\"type\":\"1\"}");
        notificationDao.insert("{\"type\":\"3\"}");
        // Each stored notification starts unread.
        assertEquals(2, notificationDao.getUnReadNotificationCount());
        notificationDao.markAllRead();
        assertEquals(0, notificationDao.getUnReadNotificationCount());
        // Notifications are listed newest first: the second one inserted is at index 0.
        assertEquals("{\"type\":\"3\"}", notificationDao.getNotifications().get(0));
    }

    @Test
    public void addressIsStoredWithItsTanksAndATankCanBeRemoved() {
        Address address = new Address();
        address.setId(4);
        address.setDivisionId(10);
        // The address carries two tanks, ids 41 and 42, of fuel types 1 and 2.
        address.setFuelTypesArrayList(new ArrayList<>(Arrays.asList(tank("41", 1), tank("42", 2))));
        AddressDao dao = new AddressDao(context);
        // The customer id is passed beside the address and stored with it.
        dao.insertAddress(address, 7);
        assertEquals(2, dao.getAddressFromId(4).getFuelTypesArrayList().size());

        // Removing tank 41 by its numeric id leaves only tank 42, the one of fuel type 2, under
        // the address.
        new FuelTankDao(context).clearTableWithAddressFuelId(41);
        Address stored = dao.getAddressFromId(4);
        assertEquals(1, stored.getFuelTypesArrayList().size());
        assertEquals(2, stored.getFuelTypesArrayList().get(0).getFuelTypeId());
        // The customer id given at insert comes back on the stored address.
        assertEquals(7, dao.getAddress().get(0).getCustomerId());
        // An address id never stored yields null.
        assertNull(dao.getAddressFromId(5));
    }

    @Test
    public void orderGetsAnIdAndItsServerIdCanBeSet() throws Exception {
        OrderDeliveryDao dao = new OrderDeliveryDao(context);
        OrderDelivery order = new OrderDelivery();
        order.setReferenceType("FuelTank");
        order.setOtherFee(new JSONObject().put("Delivery Fee", "10.00"));
        Address address = new Address();
        address.setFuelTypesArrayList(new ArrayList<>(Arrays.asList(tank("41", 1))));
        order.getAddressArrayList().add(address);
        // insertOrderDelivery returns the new row's id, which is positive, and a second, empty
        // order gets a different id.
        int id = (int) dao.insertOrderDelivery(order);
        assertTrue(id > 0);
        assertNotEquals(id, (int) dao.insertOrderDelivery(new OrderDelivery()));

        OrderDelivery fromServer = new OrderDelivery();
        fromServer.setServerId(900);
        fromServer.setCreatedAt("2024-05-01T10:00:00.000Z");
        // The server's id and creation time are written onto the local row found by its local id.
        dao.updateServerId(id, fromServer);
        // The updated row is the one getMaxDateOrderItem returns, and the other fee and the tank's
        // fuel type survive the round trip through storage.
        OrderDelivery latest = dao.getMaxDateOrderItem();
        assertEquals(id, latest.getId());
        assertEquals(900, latest.getServerId());
        assertEquals("10.00", latest.getOtherFee().getString("Delivery Fee"));
        assertEquals(1, latest.getAddressArrayList().get(0).getFuelTypesArrayList().get(0).getFuelTypeId());

        fromServer.setReferenceType("CylinderTank");
        // The order from the server carries server id 900, the same as the row updated above.
        dao.insertAll(Arrays.asList(fromServer));
        // Three inserts in all yet two orders are expected, with the one holding the new reference
        // type listed first.
        assertEquals(2, dao.getAllOrders().size());
        assertEquals("CylinderTank", dao.getAllOrders().get(0).getReferenceType());
    }

    /**
     * Sets just the division, key and value that the setting lookups match on.
     */
    private static DivisionSettings setting(int divisionId, String key, String value) {
        DivisionSettings settings = new DivisionSettings();
        settings.setDivisionId(divisionId);
        settings.setKey(key);
        settings.setGetDropDownValue(value);
        return settings;
    }

    private static FuelTypes fuel(int id, int divisionId, String name) {
        FuelTypes fuelTypes = new FuelTypes();
        fuelTypes.setId(id);
        fuelTypes.setDivisionId(divisionId);
        fuelTypes.setName(name);
        return fuelTypes;
    }

    private static RangeFuelPrice range(int fuelTypeId, String start, String end, String ppg) {
        RangeFuelPrice price = new RangeFuelPrice();
        price.setFuelTypeId(fuelTypeId);
        price.setGallonStartRange(start);
        price.setGallonEndRange(end);
        price.setPpg(ppg);
        return price;
    }

    private static Division division(int id, String locations) {
        Division division = new Division();
        division.setId(id);
        division.setDeliveryLocations(locations);
        return division;
    }

    private static Notes note(int id, int notableId, String text) {
        Notes notes = new Notes();
        notes.setId(id);
        notes.setNotableId(notableId);
        notes.setNote(text);
        // The seconds digit of the creation time is the note's id, so a note with a higher id is
        // later.
        notes.setCreatedAt("2024-05-01T10:00:0" + id + ".000Z");
        return notes;
    }

    private static FuelTank tank(String id, int fuelTypeId) {
        FuelTank tank = new FuelTank();
        tank.setId(id);
        tank.setFuelTypeId(fuelTypeId);
        return tank;
    }
}
