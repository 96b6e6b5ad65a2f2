package examples;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.LocalDate;

/**
 * Writes the workbook that XlsxImportExample reads (usage: FILE): sheet "People" with a header row,
 * a date and a boolean column and an empty row; sheet "Cities" with a header row and two rows.
 */
public class XlsxSampleWorkbook {

    public static void main(String[] args) throws Exception {
        try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = new FileOutputStream(args[0])) {
            CellStyle dateStyle = workbook.createCellStyle();
            dateStyle.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd"));
            Sheet people = workbook.createSheet("People");
            addRow(people, "name", "born", "active", "score");
            addRow(people, "Ann", LocalDate.of(1990, 5, 17), true, 42);
            addRow(people, "", "", "", "");
            addRow(people, "Bob", LocalDate.of(1985, 1, 2), false, 7.5);
            addRow(people, "Cid", LocalDate.of(2001, 12, 31), true, 3);
            for (int r = 1; r <= 4; r++) {
                people.getRow(r).getCell(1).setCellStyle(dateStyle);
            }
            Sheet cities = workbook.createSheet("Cities");
            addRow(cities, "city", "population");
            addRow(cities, "Oslo", 709000);
            addRow(cities, "Bergen", 291000);
            workbook.write(out);
        }
    }

    /** Appends a row: strings, numbers, booleans and dates as such, an empty string as a blank cell. */
    private static void addRow(Sheet sheet, Object... values) {
        Row row = sheet.createRow(sheet.getPhysicalNumberOfRows());
        for (int i = 0; i < values.length; i++) {
            var cell = row.createCell(i);
            switch (values[i]) {
                case String s when s.isEmpty() -> cell.setBlank();
                case String s -> cell.setCellValue(s);
                case Boolean b -> cell.setCellValue(b);
                case LocalDate d -> cell.setCellValue(d);
                case Number n -> cell.setCellValue(n.doubleValue());
                default -> throw new IllegalArgumentException(String.valueOf(values[i]));
            }
        }
    }
}
