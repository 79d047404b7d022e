/*
 * Drives the import flow from end to end against a Firestore emulator. Sheets are written with the
 * ExcelReaderTest helpers and turned into maps by ExcelReader; FirebaseConnector then writes,
 * reads, updates and deletes them. Results are checked through the connector and through direct
 * Firestore queries. A test must first create the documents it later reads, because ids are
 * assigned on write and have to be looked up.
 */
package com.lanriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.google.cloud.firestore.Firestore;
import com.google.firebase.cloud.FirestoreClient;

/**
 * Importing stores, importing a store's products and deleting a collection, against the Firestore
 * stand-in, started by stubs/with-firestore.sh. Each test uses collections of its own, since the
 * emulator keeps its data for the whole run.
 */
public class FirestoreJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final FirebaseConnector connector = FirebaseConnector.getInstance();
    /**
     * Fields initialize in declaration order, so the connector's getInstance runs before
     * getFirestore, which needs the default FirebaseApp to exist.
     */
    private final Firestore firestore = FirestoreClient.getFirestore();

    /**
     * The explicit constructor exists only to declare IOException, which Java requires when a
     * field initializer throws a checked exception.
     */
    public FirestoreJobsTest() throws IOException {
    }

    private String firstId(String collection) throws Exception {
        // The first get returns a future and the second blocks on it; an empty collection makes
        // get(0) throw.
        return firestore.collection(collection).get().get().getDocuments().get(0).getId();
    }

    @Test
    public void importStoresThenReadOneBack() throws Exception {
        String path = ExcelReaderTest.writeSheet(folder.newFile("stores.xlsx"),
                ExcelReaderTest.storeRow("Quán Phở Đức", "1,4", "84,1,2"),
                ExcelReaderTest.storeRow("Cơm Tấm", "", "84,1,3"));

        // addDocuments returns the number of documents it wrote, here one for each sheet row.
        assertEquals(2, connector.addDocuments("importedStores", ExcelReader.getInstance().getStoreData(path)));

        // Firestore assigns ids on write, so the store is found again by a query on its full name.
        String id = firestore.collection("importedStores").whereEqualTo("fullName", "Quán Phở Đức").get().get()
                .getDocuments().get(0).getId();
        Map<String, Object> store = connector.getSingleDocument("importedStores/" + id);
        // getSingleDocument copies the document id into the map under "id".
        assertEquals(id, store.get("id"));
        assertEquals(List.of("duc", "pho", "quan"), store.get("keywords"));
        // Firestore gives integers back as Long, so the Integer list [1, 4] from the reader reads
        // back as 1L and 4L.
        assertEquals(List.of(1L, 4L), store.get("utilities"));
        // Doubles keep their type across the round trip, so the 12 from the sheet stays 12.0.
        assertEquals(12.0, store.get("numProducts"));
    }

    @Test
    public void importProductsOfAStoreAndBumpItsCount() throws Exception {
        String stores = ExcelReaderTest.writeSheet(folder.newFile("stores.xlsx"),
                ExcelReaderTest.storeRow("Quán Phở Đức", "1", "84,1,2,5,Lê Lợi"));
        assertEquals(1, connector.addDocuments("storesWithProducts", ExcelReader.getInstance().getStoreData(stores)));
        String parentPath = "storesWithProducts/" + firstId("storesWithProducts");
        String products = ExcelReaderTest.writeSheet(folder.newFile("products.xlsx"),
                new Object[]{"Phở", "Phở Bò Tái", "http://img", 45000, 1, "Ngon"},
                new Object[]{"Trà", "Trà Đá", "http://img2", 5000, 2, "Mát"});

        List<Map<String, Object>> parentStore = new ArrayList<>();
        // parentStore is an out-parameter: getProductData adds the parent store map to it and
        // returns the product maps.
        List<Map<String, Object>> list = ExcelReader.getInstance().getProductData(products, parentPath, parentStore);

        Map<String, Object> store = parentStore.get(0);
        // The stored id is the last segment of the parent path.
        assertEquals(parentPath, "storesWithProducts/" + store.get("id"));
        assertEquals(2, list.size());
        Map<String, Object> product = list.get(0);
        // Each product copies the store's id, address, geo and gridNumber, so products can be
        // searched by place without reading the store.
        assertEquals(store.get("id"), product.get("storeId"));
        assertEquals(List.of("bo", "pho", "tai"), product.get("keywords"));
        // The numeric cost cell comes back as the Double 45000.0.
        assertEquals(45000.0, product.get("cost"));
        assertEquals(store.get("address"), product.get("address"));
        assertEquals(store.get("geo"), product.get("geo"));
        assertEquals(store.get("gridNumber"), product.get("gridNumber"));

        int added = connector.addDocuments("products", list);
        assertEquals(2, added);
        // As MyFrame computes it.
        Map<String, Object> map = new HashMap<>();
        // numProducts may be a Double, so intValue is used here: 12 plus the 2 added products
        // gives 14.
        map.put("numProducts", ((Number) store.get("numProducts")).intValue() + added);
        assertTrue(connector.updateStore(parentPath, map));
        // The Integer 14 is stored and read back as the Long 14L.
        assertEquals(14L, connector.getSingleDocument(parentPath).get("numProducts"));
    }

    @Test
    public void missingStoresAndEmptyListsWriteNothing() throws Exception {
        String products = ExcelReaderTest.writeSheet(folder.newFile("products.xlsx"),
                new Object[]{"Phở", "Phở Bò", "http://img", 45000, 1, "Ngon"});

        // When the parent store does not exist, no product list is built and the result is null.
        assertNull(ExcelReader.getInstance().getProductData(products, "storesNone/none", new ArrayList<>()));
        // updateStore returns false rather than creating a missing document.
        assertFalse(connector.updateStore("storesNone/none", Map.of("numProducts", 1)));
        // An empty list writes nothing and returns 0.
        assertEquals(0, connector.addDocuments("storesNone", Collections.emptyList()));
        // The query confirms that none of the three calls created the collection.
        assertTrue(firestore.collection("storesNone").get().get().isEmpty());
    }

    @Test
    public void deleteCollectionEmptiesItPastOneBatch() throws Exception {
        List<Map<String, Object>> documents = new ArrayList<>();
        // 150 small documents give deleteCollection more than one batch of work, as the test name
        // requires.
        for (int i = 0; i < 150; i++) documents.add(Map.of("n", i));
        assertEquals(150, connector.addDocuments("storesToDelete", documents));

        // deleteCollection returns true here, and the next query confirms that no document is
        // left.
        assertTrue(connector.deleteCollection("storesToDelete"));
        assertTrue(firestore.collection("storesToDelete").get().get().isEmpty());
        // A blank collection name returns false rather than throwing.
        assertFalse(connector.deleteCollection(" "));
    }
}
