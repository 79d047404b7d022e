/*
 * Builds small workbooks with Apache POI and reads them through the ExcelReader singleton,
 * checking each field of the store maps. FirestoreJobsTest also uses writeSheet and storeRow, so a
 * change to their columns affects both test classes.
 */
package com.lanriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.google.cloud.firestore.GeoPoint;

/**
 * getStoreData on a real .xlsx file, and its null results.
 */
public class ExcelReaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a header row and the given rows to a new .xlsx file: numbers become numeric cells,
     * anything else a string cell.
     */
    static String writeSheet(File file, Object[]... rows) throws IOException {
        // Try-with-resources closes the workbook and the stream even if writing fails partway.
        try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            Sheet sheet = workbook.createSheet();
            // A two-row sheet yields two stores, so the reader does not take this row as a store.
            sheet.createRow(0).createCell(0).setCellValue("header");
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r + 1);
                for (int c = 0; c < rows[r].length; c++) {
                    // POI keeps numeric cells as doubles, which is why integer columns are read
                    // back as Double values such as 2.0.
                    if (rows[r][c] instanceof Number) row.createCell(c).setCellValue(((Number) rows[r][c]).doubleValue());
                    else row.createCell(c).setCellValue(rows[r][c].toString());
                }
            }
            workbook.write(out);
        }
        // The absolute path is the value passed straight to getStoreData.
        return file.getAbsolutePath();
    }

    static Object[] storeRow(String fullName, String utilities, String address) {
        // Index 3 is read back as type, 4 as the utilities list, 5 as the address, 7 as the
        // "lat,lng" text behind geo and gridNumber, 11 as numProducts and 13 as numPoints.
        return new Object[]{"Title", fullName, "Mô tả", 2, utilities, address, 4.5, "21.0285,105.8542",
                "0901234567", "http://img", "07:00-22:00", 12, 3, 40};
    }

    @Test
    public void getStoreDataReadsEachRowIntoAStore() throws IOException {
        String path = writeSheet(folder.newFile("stores.xlsx"),
                storeRow("Quán Phở Đức Phở", "1,4", "84,1,2"),
                storeRow("Cơm", "", "84,1,2,7,Lê Lợi"));

        List<Map<String, Object>> stores = ExcelReader.getInstance().getStoreData(path);

        assertEquals(2, stores.size());
        Map<String, Object> first = stores.get(0);
        assertEquals("Quán Phở Đức Phở", first.get("fullName"));
        // "Quán Phở Đức Phở" normalizes to "quan pho duc pho"; the duplicate "pho" is dropped and
        // the words are sorted.
        assertEquals(List.of("duc", "pho", "quan"), first.get("keywords"));
        assertEquals(List.of(1, 4), first.get("utilities"));
        // With three address parts, town defaults to -1 and street to the empty string.
        assertEquals(Map.of("country", 84, "city", 1, "district", 2, "town", -1, "street", ""), first.get("address"));
        assertEquals(new GeoPoint(21.0285, 105.8542), first.get("geo"));
        // gridNumber is the full-depth grid path of the store's own geo point.
        assertEquals(EarthQuadGrid.getInstance().searchPath(new LatLng(21.0285, 105.8542), EarthQuadGrid.MAX_LEVELS),
                first.get("gridNumber"));
        // Numeric columns keep the Double that POI gives and are not turned into integers.
        assertEquals(2.0, first.get("type"));
        assertEquals(12.0, first.get("numProducts"));
        assertEquals(40.0, first.get("numPoints"));

        Map<String, Object> second = stores.get(1);
        // An empty utilities cell gives an empty list.
        assertEquals(List.of(), second.get("utilities"));
        // With five parts, the fourth fills town and the fifth fills street.
        assertEquals(Map.of("country", 84, "city", 1, "district", 2, "town", 7, "street", "Lê Lợi"), second.get("address"));
    }

    @Test
    public void getStoreDataGivesNullForABlankOrMissingPath() {
        // A blank path and a file that does not exist both return null.
        assertNull(ExcelReader.getInstance().getStoreData(" "));
        assertNull(ExcelReader.getInstance().getStoreData(new File(folder.getRoot(), "none.xlsx").getPath()));
    }
}
