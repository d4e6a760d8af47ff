/*
 * Builds a single-sheet .xlsx workbook from a title map and rows of values, and streams it to the
 * HTTP response as a download. The title map's keys become the first row and its values the column
 * widths. Its insertion order must therefore match the column order of every value row. Numbers
 * become numeric cells and everything else text, with null giving an empty cell. Any failure is
 * logged, not thrown.
 */
package cn.ixvito.helper.excel;

import cn.ixvito.log.LogHelper;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 生成Excel 2007(.xlsx)文件并下载
 */
public class Excel2007Writer {

	/**
	 * 创建有序的列标题与列宽(字符数)
	 */
	public static Map<String, Integer> createTitleMap(String title, int width) {
		Map<String, Integer> titleMap = new LinkedHashMap<String, Integer>();
		titleMap.put(title, width);
		return titleMap;
	}

	public static void downloadAsExcel(HttpServletResponse response, String fileName, List<List<Object>> values,
	        Map<String, Integer> titleMap) {
		List<List<Object>> rows = new ArrayList<List<Object>>();
		rows.add(new ArrayList<Object>(titleMap.keySet()));
		rows.addAll(values);
		try (XSSFWorkbook book = new XSSFWorkbook()) {
			Sheet sheet = book.createSheet();
			int column = 0;
			for (int width : titleMap.values()) {
				// POI measures widths in 1/256 of a character, so a width of 20 becomes 5120.
				sheet.setColumnWidth(column++, width * 256);
			}
			for (int r = 0; r < rows.size(); r++) {
				Row row = sheet.createRow(r);
				for (int c = 0; c < rows.get(r).size(); c++) {
					Object value = rows.get(r).get(c);
					Cell cell = row.createCell(c);
					if (value instanceof Number) {
						cell.setCellValue(((Number) value).doubleValue());
					} else {
						cell.setCellValue(Objects.toString(value, ""));
					}
				}
			}
			response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
			response.setHeader("Content-Disposition", "attachment; filename*=UTF-8''"
			        + URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20"));
			book.write(response.getOutputStream());
		} catch (Exception e) {
			LogHelper.error(e);
		}
	}

}
