/*
 * Turns the rows of the first sheet of .xlsx workbooks into field maps ready to be written as
 * Firestore documents. getStoreData builds one store map per row, parsing comma-separated cells
 * into a list, an address map and a GeoPoint, and derives gridNumber from EarthQuadGrid at its
 * deepest level. getProductData first loads the parent store document through FirebaseConnector,
 * passes it back through the caller's list, and stamps each product row with that store's id,
 * address, geo and gridNumber. Both methods read cells strictly by position and return null on a
 * blank path or an I/O failure.
 */
package com.lanriza;

import com.google.cloud.firestore.GeoPoint;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelReader {
    private static ExcelReader instance = null;

    private ExcelReader() {
    } // Singleton

    /**
     * Each data row must hold, in order: title, fullName, description, type, utilities, address,
     * rating, geo, contact, imageURL, startEnd, numProducts, numComments, numPoints.
     */
    public List<Map<String, Object>> getStoreData(String path) {
        if (path == null || path.trim().equals("")) return null;
        try (FileInputStream excelFile = new FileInputStream(path); Workbook workbook = new XSSFWorkbook(excelFile)) {
            Sheet sheet = workbook.getSheetAt(0);
            Iterator<Row> iterator = sheet.iterator();
            List<Map<String, Object>> stores = new ArrayList<>();
            // The sheet must have at least a header row; that first row is consumed here so the
            // loop starts at data.
            Row currentRow = iterator.next(); // skip title
            while (iterator.hasNext()) {
                Map<String, Object> map = new HashMap<>();
                currentRow = iterator.next();
                Iterator<Cell> cellIterator = currentRow.iterator();
                Cell currentCell = cellIterator.next();
                map.put("title", currentCell.getStringCellValue());
                currentCell = cellIterator.next();
                String fullName = currentCell.getStringCellValue();
                map.put("fullName", fullName);

                // 'keywords'
                String[] keywords = StringUtils.normalize(fullName).split("\\s+");
                // A TreeSet drops repeated words and sorts the rest; for example, a normalized
                // name "ban ban ghe" yields keywords [ban, ghe].
                Set<String> keywordSet = new TreeSet<>();
                for (String keyword : keywords) {
                    keywordSet.add(keyword);
                }
                map.put("keywords", Arrays.asList(keywordSet.toArray()));

                // 'description'
                currentCell = cellIterator.next();
                map.put("description", currentCell.getStringCellValue());

                // 'type'
                currentCell = cellIterator.next();
                // Numeric cells come back as double, so type, rating and the counters are stored
                // as doubles, not ints.
                map.put("type", currentCell.getNumericCellValue());

                // 'utilities'
                currentCell = cellIterator.next();
                String utilitiesStr = currentCell.getStringCellValue();
                List<Integer> utilities = new ArrayList<>();
                // An empty cell text gives an empty list; otherwise every comma-separated part
                // must be a plain integer, e.g. "1,3,7" becomes [1, 3, 7].
                if (!utilitiesStr.equals("")) {
                    String[] utilitiesArr = currentCell.getStringCellValue().split(","); // phân cách của list value sang excel
                    for (String i : utilitiesArr) {
                        utilities.add(Integer.parseInt(i));
                    }
                }
                map.put("utilities", utilities);

                // 'address'
                currentCell = cellIterator.next();
                // At least three parts are required. For "84,1,5" the map is country 84, city 1,
                // district 5, town -1, street "". Parts after the fifth are ignored.
                String[] addressArr = currentCell.getStringCellValue().split(","); // phân cách của map value sang excel
                Map<String, Object> addressMap = new HashMap<>();
                addressMap.put("country", Integer.parseInt(addressArr[0]));
                addressMap.put("city", Integer.parseInt(addressArr[1]));
                addressMap.put("district", Integer.parseInt(addressArr[2]));
                addressMap.put("town", addressArr.length > 3 ? Integer.parseInt(addressArr[3]) : -1);
                addressMap.put("street", addressArr.length > 4 ? addressArr[4] : "");
                map.put("address", addressMap);

                // 'rating'
                currentCell = cellIterator.next();
                map.put("rating", currentCell.getNumericCellValue());

                // 'geo' & 'gridNumber'
                currentCell = cellIterator.next();
                String[] pointArr = currentCell.getStringCellValue().split(","); // phân cách của map value sang excel
                // The cell is "latitude,longitude", e.g. "10.77,106.70" gives latitude 10.77 and
                // longitude 106.70.
                GeoPoint point = new GeoPoint(Double.parseDouble(pointArr[0]),Double.parseDouble(pointArr[1]));
                map.put("geo", point);
                // Indexing at MAX_LEVELS gives the finest cell, two bits per level; searchPath
                // yields -1 when the point lies outside the grid, and that -1 is stored as is.
                map.put("gridNumber", EarthQuadGrid.getInstance().searchPath(new LatLng(point.getLatitude(), point.getLongitude()), EarthQuadGrid.MAX_LEVELS));

                // 'contact'
                currentCell = cellIterator.next();
                map.put("contact", currentCell.getStringCellValue());

                // 'imageURL'
                currentCell = cellIterator.next();
                map.put("imageURL", currentCell.getStringCellValue());

                // 'startEnd'
                currentCell = cellIterator.next();
                map.put("startEnd", currentCell.getStringCellValue());

                // 'numProducts'
                currentCell = cellIterator.next();
                map.put("numProducts", currentCell.getNumericCellValue());

                // 'numComments'
                currentCell = cellIterator.next();
                map.put("numComments", currentCell.getNumericCellValue());

                // 'numPoints'
                currentCell = cellIterator.next();
                map.put("numPoints", currentCell.getNumericCellValue());

                stores.add(map);
            }
            // Reached only after the final row; the try-with-resources closes the workbook and
            // stream on every path.
            return stores;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * parentPath is a Firestore document path of the store; parentStore is an output list the
     * caller must supply, to which the fetched store is appended.
     */
    public List<Map<String, Object>> getProductData(String path, String parentPath, List<Map<String, Object>> parentStore) {
        if (path == null || parentPath == null || path.trim().equals("") || parentPath.trim().equals("")) return null;
        // The workbook is opened before the store is fetched, so a missing file returns null
        // without touching Firestore.
        try (FileInputStream excelFile = new FileInputStream(path); Workbook workbook = new XSSFWorkbook(excelFile)) {
            // Get the parent store
            Map<String, Object> store = FirebaseConnector.getInstance().getSingleDocument(parentPath);
            // getSingleDocument returns null for a missing document, and then no products are
            // built and parentStore is left unchanged.
            if (store == null) return null;
            // Hand the store to the caller for later use
            parentStore.add(store);
            // Main process
            Sheet sheet = workbook.getSheetAt(0);
            Iterator<Row> iterator = sheet.iterator();
            List<Map<String, Object>> products = new ArrayList<>();
            Row currentRow = iterator.next(); // skip title
            while (iterator.hasNext()) {
                Map<String, Object> map = new HashMap<>();
                currentRow = iterator.next();
                Iterator<Cell> cellIterator = currentRow.iterator();

                // 'storeId'
                map.put("storeId", store.get("id"));

                // 'title'
                Cell currentCell = cellIterator.next();
                map.put("title", currentCell.getStringCellValue());

                // 'fullName'
                currentCell = cellIterator.next();
                String fullName = currentCell.getStringCellValue();
                map.put("fullName", currentCell.getStringCellValue());

                // 'keywords'
                String[] keywords = StringUtils.normalize(fullName).split("\\s+");
                Set<String> keywordSet = new TreeSet<>();
                for (String keyword : keywords) {
                    keywordSet.add(keyword);
                }
                map.put("keywords", Arrays.asList(keywordSet.toArray()));

                // 'imageURL'
                currentCell = cellIterator.next();
                map.put("imageURL", currentCell.getStringCellValue());

                // 'cost'
                currentCell = cellIterator.next();
                map.put("cost", currentCell.getNumericCellValue());

                // 'type'
                currentCell = cellIterator.next();
                map.put("type", currentCell.getNumericCellValue());

                // 'description'
                currentCell = cellIterator.next();
                map.put("description", currentCell.getStringCellValue());
                // Copying the store's address, geo and gridNumber lets products be filtered by
                // location with the same fields as stores.
                map.put("address", store.get("address"));
                map.put("geo", store.get("geo"));
                map.put("gridNumber", store.get("gridNumber"));

                products.add(map);
            }
            return products;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // Also catches the IOException that FirebaseConnector.getInstance can throw while
            // reading its key file.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lazily creates the one shared instance on the first call.
     */
    public static ExcelReader getInstance() {
        if (instance == null) instance = new ExcelReader();
        return instance;
    }
}
