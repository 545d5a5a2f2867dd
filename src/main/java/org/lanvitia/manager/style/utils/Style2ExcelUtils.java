/*
 * Converts a style JSON document into an .xlsx workbook with two sheets: one for labels and one
 * for features. export first parses the JSON through parseStyle, parseChildren and addToList into
 * two StyleBean lists, and records the deepest folder paths seen. It then writes two header rows
 * whose column counts depend on those depths. After that, list2Excel writes one row per bean and
 * hands the style-specific cells to a writer chosen by label or icon type. The lists, the two
 * depth counters and columnOffset are instance state shared by these steps, so parsing must finish
 * before any header or row is written.
 */
package org.lanvitia.manager.style.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.northpool.service.config.style.style.style.Line;
import com.northpool.service.config.style.style.style.LineLabel;
import com.northpool.service.config.style.style.style.Point;
import com.northpool.service.config.style.style.style.PointLabel;
import com.northpool.service.config.style.style.style.Polygon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.lanvitia.manager.base.exception.BusinessException;
import org.lanvitia.manager.style.mvc.bean.exceltool.StyleBean;

/**
 * Holds per-export state, so each call to getInstance gives a fresh object with empty lists and
 * zero depths.
 */
public class Style2ExcelUtils {
	/**
	 * Logs the start, the elapsed time and any failure of an export.
	 */
	private Logger logger = LoggerFactory.getLogger(Style2ExcelUtils.class);
	
	/**
	 * Beans whose item has an empty labelType; they become rows on the feature sheet in parse
	 * order.
	 */
	private List<StyleBean> featureList = new ArrayList<StyleBean>();
	
	/**
	 * Beans whose item has a non-empty labelType; they become rows on the label sheet in parse
	 * order.
	 */
	private List<StyleBean> labelList = new ArrayList<StyleBean>();
	
	/**
	 * Largest number of folder levels above a style across all recorded items; it sets how many
	 * folder columns every row and header gets.
	 */
	private int maxFiles = 0;
	
	/**
	 * Largest number of folder levels between a parent style and its substyles; it sets how many
	 * sub-folder columns every row and header gets.
	 */
	private int maxSubFiles = 0;
	
	/**
	 * Base added to every style-specific column index in the parse methods; it stays 0 until
	 * list2Excel assigns it for the first row.
	 */
	private int columnOffset;
	
	/**
	 * 获取样式到excel工具类的实例对象
	 * @return  样式到excel工具类的实例对象
	 */
	public static Style2ExcelUtils getInstance() {
		// Returns a new object on every call rather than a shared one, because the fields
		// accumulate state during one export.
		return new Style2ExcelUtils();
	}

	/**
	 * @Title: export
	 * @Description: 将样式文件内容转为excel文件
	 * @param styleJson			样式文件内容
	 * @param excelFilePath		导出的excel文件路径
	 */
	public void export(String styleJson ,String excelFilePath) {
		//输出流
		FileOutputStream outputStream = null;
		// Parsing, header building, row writing and file output all run inside one try, so a
		// failure at any step ends in the same logged BusinessException.
		try {
			//开始转换
			logger.info("开始处理样式文件");
			//记录开始转换的时间
			long startTime = System.currentTimeMillis();
			// The label sheet is created first, so it is the first tab of the workbook and the
			// feature sheet the second.
			XSSFWorkbook workbook = new XSSFWorkbook();
			XSSFSheet labelSheet = workbook.createSheet("注记");
			XSSFSheet featureSheet = workbook.createSheet("要素");
	
			//解析style样式
			parseStyle(styleJson);
			//表头单元格样式
			XSSFCellStyle style = workbook.createCellStyle();   
			// This single style is shared by every header cell on both sheets: light blue solid
			// fill, centred text, thin black borders and a white font.
			style.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);
			style.setFillForegroundColor(IndexedColors.LIGHT_BLUE.getIndex());
			style.setAlignment(XSSFCellStyle.ALIGN_CENTER);
			style.setVerticalAlignment(XSSFCellStyle.VERTICAL_CENTER);
			style.setBorderBottom(XSSFCellStyle.BORDER_THIN);  //下边框
			style.setBorderTop(XSSFCellStyle.BORDER_THIN);     //上边框
			style.setBorderLeft(XSSFCellStyle.BORDER_THIN);    //左边框
			style.setBorderRight(XSSFCellStyle.BORDER_THIN);   //右边框
			style.setBottomBorderColor(IndexedColors.BLACK.getIndex());
			style.setLeftBorderColor(IndexedColors.BLACK.getIndex());
			style.setTopBorderColor(IndexedColors.BLACK.getIndex());
			style.setRightBorderColor(IndexedColors.BLACK.getIndex());
			XSSFFont font = workbook.createFont();
			font.setColor(IndexedColors.WHITE.getIndex());
			style.setFont(font);
			
			// Must run after parseStyle, because the header widths come from maxFiles and
			// maxSubFiles, which only parsing fills in.
			addExcelTitle(labelSheet,featureSheet,style);
	
			// Data rows start at row index 2, below the two header rows that addExcelTitle has
			// just created.
			list2Excel(labelList,labelSheet);		
			list2Excel(featureList,featureSheet);
			
			// An existing file at the path is deleted and missing parent directories are created
			// before the stream is opened over a new empty file.
			File writeFile = new File(excelFilePath);
			if(writeFile.exists()) {
				writeFile.delete();
			}
			writeFile.getParentFile().mkdirs();
			writeFile.createNewFile();
			outputStream = new FileOutputStream(writeFile);
			workbook.write(outputStream);
			
			outputStream.flush();
			
			long endTime = System.currentTimeMillis();
			// Elapsed milliseconds are divided by 1000 to give seconds; for example 1530 ms is
			// logged as 1.53s.
			logger.info("样式文件转换完成，用时"+((double)(endTime - startTime))/1000+"s");
		} catch (Exception e) {
			logger.error("样式文件转换失败：",e);
			// The original exception is logged with its stack trace, but the BusinessException
			// passed to the caller carries only its message.
			throw new BusinessException(e.getMessage());
		}finally {
			// The stream is null when the failure happened before it was opened; a failed close is
			// printed and not rethrown, so it cannot hide an earlier exception.
			if(outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * OrderedField keeps the key order of the JSON objects, so level groups, and therefore rows,
	 * appear in the same order as in the document.
	 */
	private void parseStyle(String styleJson) {
		JSONObject jsonObject = JSONObject.parseObject(styleJson,Feature.OrderedField);
		JSONObject stylesJObj =  jsonObject.getJSONObject("styles");
		//所有级别组
		Iterator levelIterator = stylesJObj.keySet().iterator();
		// Each key under styles is a level name, and its value is the array of top-level nodes for
		// that level; every level starts with an empty group and empty paths.
		while(levelIterator.hasNext()) {
			String levelStr = (String) levelIterator.next();
			//级别组中的样式节点
			JSONArray levelJArr = stylesJObj.getJSONArray(levelStr);
			parseChildren(levelJArr,levelStr,"","","","");
		}
	}


	/**
	 * Walks the node tree depth-first and carries the current group name, folder path, parent
	 * style name and sub-folder path down to descendants. The paths are comma-joined strings that
	 * begin with a comma. A node whose children array is empty is a leaf. A substyle node that has
	 * children is neither recorded nor descended into, and a group or files node without children
	 * adds nothing.
	 */
	private void parseChildren(JSONArray jChildren, String levelStr,String group,String files,String style,String subFiles) {
		Iterator childIterator = jChildren.iterator();
		while(childIterator.hasNext()) {
			Object item = childIterator.next();
			JSONObject jItem = (JSONObject) item;
			String type = jItem.getString("type");
			String name = jItem.getString("name");
			// The size of the children array, not the type, decides whether a node is handled as a
			// leaf or as a branch.
			if(jItem.getJSONArray("children").isEmpty()) {
				//空
				if("substyle".equals(type)) {
					// A leaf substyle takes its folder path, parent style and sub-folder path from
					// its ancestors, and its own name goes into the substyle column.
					addToList(levelStr, group, files, style, subFiles, name, jItem);
				}else if("style".equals(type)) {
					//不存在子样式
					addToList(levelStr, group, files, name, "", "", jItem);
				}
			}else {
				//非空
				if("style".equals(type)) {
					// A style with children is recorded before its children are walked, so its row
					// comes before the rows of its substyles.
					addToList(levelStr, group, files, name, "", "", jItem);
					// The style name is passed down so that nested files nodes are treated as
					// sub-folders; the current subFiles is passed on unchanged.
					parseChildren(jItem.getJSONArray("children"), levelStr,group, files,name,subFiles);
				}else if("group".equals(type)) {
					// A group node replaces the group name for everything below it, while the
					// folder paths keep building.
					parseChildren(jItem.getJSONArray("children"), levelStr,name, files,style,subFiles);
				}else if("files".equals(type)) {
					// A files node adds to the folder path when no parent style is known yet, and
					// to the sub-folder path otherwise. For example, folders A then B above a
					// style give ",A,B", and folder C inside that style gives subFiles ",C".
					if(StringUtils.isEmpty(style)) {
						parseChildren(jItem.getJSONArray("children"), levelStr, group, files+","+name,style,subFiles);
					}else {
						parseChildren(jItem.getJSONArray("children"), levelStr, group, files,style,subFiles+","+name);
					}
					
				}
			}
		}
	}

	/**
	 * Builds one StyleBean from the context gathered by parseChildren and the raw JSON item,
	 * raises the depth counters where needed, and files the bean into the label or the feature
	 * list.
	 */
	private void addToList(String levelStr, String group, String files, String style, String subFiles, String substyle,
			JSONObject jItem) {
		// Only the exact string "true" in isPickData skips an item; a missing or any other value
		// still records it.
		if(!("true").equals(jItem.getString("isPickData"))) {
			StyleBean bean = new StyleBean();
			bean.setLevel(levelStr);
			bean.setGroupName(group);
			// The path starts with a comma, so split yields an empty first element that is
			// removed. For example ",A,B" splits to ["", "A", "B"] and becomes [A, B], which
			// raises maxFiles to 2 if it was lower.
			if(files.contains(",")) {
				ArrayList<String> filesList = new ArrayList<String>(Arrays.asList(files.split(",")));
				filesList.remove(0);
				maxFiles = filesList.size()>maxFiles ? filesList.size() : maxFiles; 
				bean.setFilesName(filesList);
			}else {
				bean.setFilesName(new ArrayList<String>());
			}
			bean.setStyleName(style);
			// The sub-folder path is handled the same way as the folder path, but it feeds
			// maxSubFiles and the bean's styleFilesName.
			if(subFiles.contains(",")) {
				ArrayList<String> subFilesList = new ArrayList<String>(Arrays.asList(subFiles.split(",")));
				subFilesList.remove(0);
				maxSubFiles = subFilesList.size()>maxSubFiles ? subFilesList.size() : maxSubFiles; 
				bean.setStyleFilesName(subFilesList);
			}else {
				bean.setStyleFilesName(new ArrayList<String>());
			}
			bean.setStyle(jItem);
			bean.setSubStyleName(substyle);
			// Any non-empty labelType sends the bean to the label sheet; an empty or missing one
			// sends it to the feature sheet.
			if(StringUtils.isNotEmpty(jItem.getString("labelType"))) {
				labelList.add(bean);
			}else {
				featureList.add(bean);
			}
		}
	}
	
	/**
	 * Writes one row per bean. The fixed columns come first: level, maxFiles folder cells, group,
	 * style, maxSubFiles sub-folder cells, substyle, layer and filter. The style-specific cells
	 * that follow are placed by the parse method chosen for the item.
	 */
	private void list2Excel(List<StyleBean> list,XSSFSheet sheet) {
		for(int j = 0;j<list.size();j++) {
			StyleBean bean = list.get(j);
			JSONObject jStyle = bean.getStyle();
			// Row index j+2 leaves rows 0 and 1 to the two header rows.
			XSSFRow row = sheet.createRow(j+2);
			XSSFCell level = row.createCell(0);
			// The level key gets the suffix 级, so level "5" is shown as 5级.
			level.setCellValue(bean.getLevel()+"级");
			// Every row gets exactly maxFiles folder cells, and shorter paths are padded with
			// empty strings so that the later columns line up with the header.
			for(int i = 0;i<maxFiles;i++) {
				XSSFCell files = row.createCell(i+1);
				if(i<bean.getFilesName().size()) {
					files.setCellValue(bean.getFilesName().get(i));
				}else {
					files.setCellValue("");
				}
			}
			XSSFCell group = row.createCell(maxFiles+1);
			group.setCellValue(bean.getGroupName());
			XSSFCell styleName = row.createCell(maxFiles+2);
			styleName.setCellValue(bean.getStyleName());
			// Sub-folder cells start right after the style column at maxFiles+3 and are padded the
			// same way up to maxSubFiles.
			for(int i = 0;i<maxSubFiles;i++) {
				XSSFCell subFile = row.createCell(maxFiles+2+i+1);
				if(i<bean.getStyleFilesName().size()) {
					subFile.setCellValue(bean.getStyleFilesName().get(i));
				}else {
					subFile.setCellValue("");
				}
			}
			XSSFCell subStyle = row.createCell(maxFiles+maxSubFiles+3);
			subStyle.setCellValue(bean.getSubStyleName());
			// Sets the base offset for every style column in the parse methods. Fixed columns end
			// at maxFiles+maxSubFiles+5 and style headers start at maxFiles+maxSubFiles+6, so the
			// offset is that start minus the smallest used offset of 10. Example: maxFiles=2,
			// maxSubFiles=1 gives columnOffset=-1, and columnOffset+10 is column 9, the first style
			// column.
			columnOffset=maxFiles+maxSubFiles+4-8;
			XSSFCell layer = row.createCell(maxFiles+maxSubFiles+4);
			layer.setCellValue(jStyle.getString("layer"));
			XSSFCell filter = row.createCell(maxFiles+maxSubFiles+5);
			filter.setCellValue(jStyle.getString("filter"));
			// An item without a style array, or with an empty one, keeps only its fixed columns
			// and no type-specific cells.
			if(jStyle.getJSONArray("style") == null || jStyle.getJSONArray("style").isEmpty()) {
				continue;
			}
			//注记类型，为空时是要素
			String labelType = jStyle.getString("labelType");
			//样式具体类型
			String iconType = jStyle.getString("iconType");
			// The checks run in order, so for a feature an iconType containing "line" wins over
			// "polygon" or "point". A labelType of "point" or "area" uses the point-label layout,
			// "line" uses the line-label layout, and any other non-empty labelType leaves the
			// style columns blank.
			if(StringUtils.isEmpty(labelType) && iconType.contains("line")){
				parseLine(row,jStyle);
			}else if(StringUtils.isEmpty(labelType) && iconType.contains("polygon")){
				parsePolygon(row,jStyle);
			}else if(StringUtils.isEmpty(labelType) && iconType.contains("point")){
				parsePoint(row,jStyle);
			}else if("point".equals(labelType) || "area".equals(labelType)){
				parsePointLabel(row,jStyle);
			}else if("line".equals(labelType)){
				parseLineLabel(row,jStyle);
			}
		}
	}

	/**
	 * Writes the first style entry of a point feature to the point configuration group, which
	 * starts at columnOffset+39 and runs to columnOffset+60.
	 */
	private void parsePoint(XSSFRow row, JSONObject jStyle) {
		JSONObject style = (JSONObject) jStyle.getJSONArray("style").get(0);
		Point point = JSONObject.toJavaObject(style, Point.class);
		
		XSSFCell type = row.createCell(columnOffset+39);
		type.setCellValue(point.getType());
		XSSFCell texture = row.createCell(columnOffset+40);
		// String.valueOf around the null check turns a missing value into an empty cell and any
		// present value into its text form.
		texture.setCellValue(String.valueOf(point.getTexture() == null ? "" : point.getTexture()));
		XSSFCell defaultRadius = row.createCell(columnOffset+41);
		defaultRadius.setCellValue(String.valueOf(point.getDefaultRadius() == null ? "" : point.getDefaultRadius()));
		XSSFCell fillColor = row.createCell(columnOffset+42);
		fillColor.setCellValue(String.valueOf(point.getFillColor() == null ? "" : point.getFillColor()));
		XSSFCell fillAlpha = row.createCell(columnOffset+43);
		fillAlpha.setCellValue(String.valueOf(point.getFillAlpha() == null ? "" : point.getFillAlpha()));
		XSSFCell strokeColor = row.createCell(columnOffset+44);
		strokeColor.setCellValue(String.valueOf(point.getStrokeColor() == null ? "" : point.getStrokeColor()));
		XSSFCell strokeAlpha = row.createCell(columnOffset+45);
		strokeAlpha.setCellValue(String.valueOf(point.getStrokeAlpha() == null ? "" : point.getStrokeAlpha()));
		XSSFCell field = row.createCell(columnOffset+46);
		field.setCellValue(String.valueOf(point.getField() == null ? "" : point.getField()));
		XSSFCell maxWeight = row.createCell(columnOffset+47);
		maxWeight.setCellValue(String.valueOf(point.getMaxWeight() == null ? "" : point.getMaxWeight()));
		XSSFCell radius = row.createCell(columnOffset+48);
		radius.setCellValue(String.valueOf(point.getRadius() == null ? "" : point.getRadius()));
		XSSFCell colorArr = row.createCell(columnOffset+49);
		colorArr.setCellValue(String.valueOf(point.getColorArr() == null ? "" : point.getColorArr().toString()));
		
		// Only scatter points fill the fill type, radius, image size and rotation columns 50 to
		// 55, and only airbubble points fill the range, radius and stroke width columns 56 to 60.
		// Any other type leaves both ranges without cells.
		if(point.getType().equals("scatter")) {
			XSSFCell fillType = row.createCell(columnOffset+50);
			fillType.setCellValue(point.getFillType());
			XSSFCell circleR = row.createCell(columnOffset+51);
			circleR.setCellValue(point.getCircleR());
			XSSFCell imageWidth = row.createCell(columnOffset+52);
			imageWidth.setCellValue(point.getImageWidth());
			XSSFCell imageHeight = row.createCell(columnOffset+53);
			imageHeight.setCellValue(point.getImageHeight());
			XSSFCell originAngle = row.createCell(columnOffset+54);
			originAngle.setCellValue(String.valueOf(point.getOriginAngle() == null ? "" : point.getOriginAngle()));
			XSSFCell ratoteField = row.createCell(columnOffset+55);
			ratoteField.setCellValue(String.valueOf(point.getRatoteField() == null ? "" : point.getRatoteField()));
		}else if(point.getType().equals("airbubble")) {
			XSSFCell numMin = row.createCell(columnOffset+56);
			numMin.setCellValue(point.getNumMin());
			XSSFCell numMax = row.createCell(columnOffset+57);
			numMax.setCellValue(point.getNumMax());
			XSSFCell radiusMin = row.createCell(columnOffset+58);
			radiusMin.setCellValue(point.getRadiusMin());
			XSSFCell radiusMax = row.createCell(columnOffset+59);
			radiusMax.setCellValue(point.getRadiusMax());
			XSSFCell bubbleStrokeWidth = row.createCell(columnOffset+60);
			bubbleStrokeWidth.setCellValue(point.getBubbleStrokeWidth());
		}
	}

	/**
	 * Fills the first eight line columns, columnOffset+10 to +17, which hold avoid field and
	 * weight, width, colour, dash, smoothing, cap/join and opacity.
	 */
	private void leftParseLine(XSSFRow row, JSONObject jItem,Line linePanel) {
		XSSFCell avoidField = row.createCell(columnOffset+10);
		XSSFCell avoidWeight = row.createCell(columnOffset+11);
		// When the item has an avoid object, its weight passes through getTrueNum, so an empty
		// weight is written as "0". Without the object, the weight is "0" and the field cell stays
		// blank.
		if(jItem.getJSONObject("avoid") != null) {
			String avoidFieldStr = jItem.getJSONObject("avoid").getString("avoidField");
			String avoidWeightStr = jItem.getJSONObject("avoid").getString("avoidWeight");
			avoidWeight.setCellValue(getTrueNum(avoidWeightStr));
			avoidField.setCellValue(avoidFieldStr);
		}else {
			avoidWeight.setCellValue("0");
		}
		XSSFCell strokeWidth = row.createCell(columnOffset+12);
		strokeWidth.setCellValue(linePanel.getStrokeWidth());
		XSSFCell strokeColor = row.createCell(columnOffset+13);
		strokeColor.setCellValue(linePanel.getStrokeColor());
		XSSFCell dash = row.createCell(columnOffset+14);
		dash.setCellValue(Arrays.toString(linePanel.getDash()));
		XSSFCell sparsity = row.createCell(columnOffset+15);
		sparsity.setCellValue(linePanel.getSparsity());
		XSSFCell lineCaplineJoin = row.createCell(columnOffset+16);
		// Cap and join share one cell: only one present gives that value, both present give
		// "cap,join" (for example "round,miter"), and neither leaves the cell blank.
		if(StringUtils.isNotEmpty(linePanel.getLineCap()) || StringUtils.isNotEmpty(linePanel.getLineJoin())) {
			if(StringUtils.isNotEmpty(linePanel.getLineCap())  && StringUtils.isEmpty(linePanel.getLineJoin())) {
				lineCaplineJoin.setCellValue(linePanel.getLineCap());
			}else if(StringUtils.isEmpty(linePanel.getLineCap())  && StringUtils.isNotEmpty(linePanel.getLineJoin())) {
				lineCaplineJoin.setCellValue(linePanel.getLineJoin());
			}else {
				lineCaplineJoin.setCellValue(linePanel.getLineCap()+","+linePanel.getLineJoin());
			}
		}
		XSSFCell strokeOpacity = row.createCell(columnOffset+17);
		strokeOpacity.setCellValue(linePanel.getStrokeOpacity());
	}

	/**
	 * Fills the five border columns, columnOffset+18 to +22: border width, colour, dash, cap/join
	 * and opacity.
	 */
	private void rightParseLine(XSSFRow row, JSONObject jItem,Line linePanel) {
		XSSFCell strokeWidth = row.createCell(columnOffset+18);
		Double width = linePanel.getStrokeWidth();
		DecimalFormat df   = new DecimalFormat("0.00");   
		// The width is written as text with two decimals through DecimalFormat; for example 1.5
		// becomes "1.50".
		strokeWidth.setCellValue(df.format(width));
		XSSFCell strokeColor = row.createCell(columnOffset+19);
		strokeColor.setCellValue(linePanel.getStrokeColor());
		XSSFCell dash = row.createCell(columnOffset+20);
		dash.setCellValue(Arrays.toString(linePanel.getDash()));
		XSSFCell lineCaplineJoin = row.createCell(columnOffset+21);
		if(StringUtils.isNotEmpty(linePanel.getLineCap()) || StringUtils.isNotEmpty(linePanel.getLineJoin())) {
			if(StringUtils.isNotEmpty(linePanel.getLineCap())  && StringUtils.isEmpty(linePanel.getLineJoin())) {
				lineCaplineJoin.setCellValue(linePanel.getLineCap());
			}else if(StringUtils.isEmpty(linePanel.getLineCap())  && StringUtils.isNotEmpty(linePanel.getLineJoin())) {
				lineCaplineJoin.setCellValue(linePanel.getLineJoin());
			}else {
				lineCaplineJoin.setCellValue(linePanel.getLineCap()+","+linePanel.getLineJoin());
			}
		}
		XSSFCell strokeOpacity = row.createCell(columnOffset+22);
		strokeOpacity.setCellValue(linePanel.getStrokeOpacity());
	}
	
	/**
	 * Writes the first style entry of a polygon feature to the polygon group at columnOffset+23 to
	 * +33 and to the texture group at +34 to +38.
	 */
	private void parsePolygon(XSSFRow row,JSONObject jItem) {
		JSONObject style = (JSONObject)jItem.getJSONArray("style").get(0);
		Polygon polygon = JSONObject.toJavaObject(style, Polygon.class);
		XSSFCell avoidField = row.createCell(columnOffset+23);
		XSSFCell avoidWeight = row.createCell(columnOffset+24);
		if(jItem.getJSONObject("avoid") != null) {
			String avoidFieldStr = jItem.getJSONObject("avoid").getString("avoidField");
			String avoidWeightStr = jItem.getJSONObject("avoid").getString("avoidWeight");
			avoidWeight.setCellValue(getTrueNum(avoidWeightStr));
			avoidField.setCellValue(avoidFieldStr);
		}else {
			avoidWeight.setCellValue("0");
		}
		XSSFCell fillColor = row.createCell(columnOffset+25);
		fillColor.setCellValue(polygon.getFillColor());
		XSSFCell fillOpacity = row.createCell(columnOffset+26);
		fillOpacity.setCellValue(polygon.getFillOpacity());
		XSSFCell shadowColor = row.createCell(columnOffset+27);
		shadowColor.setCellValue(polygon.getShadowColor());
		XSSFCell shadowHight = row.createCell(columnOffset+28);
		// A missing shadow height is written as 0.
		shadowHight.setCellValue(polygon.getShadowHight() == null ? 0d :polygon.getShadowHight());
		XSSFCell sparsity = row.createCell(columnOffset+29);
		sparsity.setCellValue(polygon.getSparsity());
		// Only the string "true" in stroke fills the four border columns; otherwise they stay
		// without cells.
		if("true".equals(polygon.getStroke())) {
			XSSFCell strokeWidth = row.createCell(columnOffset+30);
			strokeWidth.setCellValue(polygon.getStrokeWidth());
			XSSFCell dash = row.createCell(columnOffset+31);
			dash.setCellValue(Arrays.toString(polygon.getDash()));
			XSSFCell strokeColor = row.createCell(columnOffset+32);
			strokeColor.setCellValue(polygon.getStrokeColor());
			XSSFCell strokeOpacity = row.createCell(columnOffset+33);
			strokeOpacity.setCellValue(polygon.getStrokeOpacity());
		}
		// With a texture, its name, ratio, spacing and cross flag are copied. Without one, the
		// texture cell is left out, the ratio is written as "1", both spacings as "0", and cross
		// falls back to false when missing.
		if(StringUtils.isNotEmpty(polygon.getTexture())) {
			XSSFCell texture = row.createCell(columnOffset+34);
			texture.setCellValue(polygon.getTexture());
			XSSFCell textureratio = row.createCell(columnOffset+35);
			textureratio.setCellValue(polygon.getTextureratio());
			XSSFCell xspace = row.createCell(columnOffset+36);
			xspace.setCellValue(polygon.getXspace());
			XSSFCell yspace = row.createCell(columnOffset+37);
			yspace.setCellValue(polygon.getYspace());
			XSSFCell cross = row.createCell(columnOffset+38);
			cross.setCellValue(polygon.getCross() == null? false : polygon.getCross());
		}else {
			XSSFCell textureratio = row.createCell(columnOffset+35);
			textureratio.setCellValue("1");
			XSSFCell xspace = row.createCell(columnOffset+36);
			xspace.setCellValue("0");
			XSSFCell yspace = row.createCell(columnOffset+37);
			yspace.setCellValue("0");
			XSSFCell cross = row.createCell(columnOffset+38);
			cross.setCellValue(polygon.getCross() == null? false : polygon.getCross());
		}
	}
	
	/**
	 * Each entry of the style array is sent to either the first eight line columns or the border
	 * columns, based on its stroke flag and sparsity. For example, stroke false with sparsity 2
	 * goes left, stroke false with sparsity 0 goes right, stroke true with no sparsity goes right,
	 * and stroke true with sparsity 0 goes left. Entries routed to the same half write the same
	 * columns again.
	 */
	private void parseLine(XSSFRow row, JSONObject jItem) {
		for(int j = 0;j<jItem.getJSONArray("style").size();j++) {
			JSONObject style = (JSONObject)jItem.getJSONArray("style").get(j);
			Line linePanel = JSONObject.toJavaObject(style, Line.class);
			if(!linePanel.getStroke() && linePanel.getSparsity() > 0) {
				leftParseLine(row, jItem,linePanel);
			}else if(!linePanel.getStroke()){
				rightParseLine(row,jItem,linePanel);
			}else if(linePanel.getStroke() && linePanel.getSparsity() == null){
				rightParseLine(row,jItem,linePanel);
			}else if(linePanel.getStroke()){
				leftParseLine(row, jItem,linePanel);
			}
		}
	}
	
	/**
	 * Writes the first style entry of a line label across the line label group, columnOffset+38 to
	 * +70, and the road code group, +71 to +87.
	 */
	private void parseLineLabel(XSSFRow row,JSONObject jItem) {
		JSONObject style = (JSONObject)jItem.getJSONArray("style").get(0);
		LineLabel lineLabel = JSONObject.toJavaObject(style, LineLabel.class);
		XSSFCell labelfield = row.createCell(columnOffset+38);
		labelfield.setCellValue(lineLabel.getLabelfield());
		XSSFCell lineFillStyle = row.createCell(columnOffset+39);
		lineFillStyle.setCellValue(lineLabel.getLineFillStyle());
		XSSFCell lineFillFontS = row.createCell(columnOffset+40);
		lineFillFontS.setCellValue(lineLabel.getLineFillFontS());
		XSSFCell lineFillFontStyle = row.createCell(columnOffset+41);
		lineFillFontStyle.setCellValue(lineLabel.getLineFillFontStyle());
		XSSFCell lineFillFontSize = row.createCell(columnOffset+42);
		lineFillFontSize.setCellValue(lineLabel.getLineFillFontSize());
		XSSFCell lineFillFontWeight = row.createCell(columnOffset+43);
		lineFillFontWeight.setCellValue(lineLabel.getLineFillFontWeight());
		XSSFCell gap = row.createCell(columnOffset+44);
		gap.setCellValue(lineLabel.getGap());
		XSSFCell angle = row.createCell(columnOffset+45);
		angle.setCellValue(lineLabel.getAngle());
		XSSFCell angleSwitch = row.createCell(columnOffset+46);
		angleSwitch.setCellValue(lineLabel.getAngleSwitch());
		
		// The corner label colour is written only when the angle switch is the string "false".
		if("false".equals(lineLabel.getAngleSwitch())) {
			XSSFCell angleColor = row.createCell(columnOffset+47);
			angleColor.setCellValue(lineLabel.getAngleColor());
		}
		XSSFCell lineOffset = row.createCell(columnOffset+48);
		lineOffset.setCellValue(lineLabel.getLineOffset());
		XSSFCell lineTextRotate = row.createCell(columnOffset+49);
		lineTextRotate.setCellValue(lineLabel.getLineTextRotate() == null ? "" : lineLabel.getLineTextRotate().toString());
		XSSFCell isTransverse = row.createCell(columnOffset+50);
		isTransverse.setCellValue(lineLabel.getTransverse());
		XSSFCell extendedNum = row.createCell(columnOffset+51);
		extendedNum.setCellValue(lineLabel.getExtendedNum());
		XSSFCell lineLineWidth;
		// A missing line width is written as 0.
		if(lineLabel.getLineLineWidth() == null){
			lineLineWidth = row.createCell(columnOffset+52);
			lineLineWidth.setCellValue(0);
		}else{
			lineLineWidth = row.createCell(columnOffset+52);
			lineLineWidth.setCellValue(lineLabel.getLineLineWidth());
		}
		XSSFCell lineStrokeStyle = row.createCell(columnOffset+53);
		lineStrokeStyle.setCellValue(lineLabel.getLineStrokeStyle());
		XSSFCell lineStrokeAlpha = row.createCell(columnOffset+54);
		lineStrokeAlpha.setCellValue(lineLabel.getLineStrokeAlpha());
		XSSFCell isImportant = row.createCell(columnOffset+55);
		XSSFCell avoidField = row.createCell(columnOffset+56);
		XSSFCell avoidWeight = row.createCell(columnOffset+57);
		XSSFCell lineTextBoxDisance = row.createCell(columnOffset+58);
		XSSFCell lineTextDistance = row.createCell(columnOffset+59);
		isImportant.setCellValue(lineLabel.getImportant());
		// An important label ("true") gets blank avoid and distance cells. Any other value copies
		// them, and an empty text distance becomes "0" through getTrueNum.
		if("true".equals(lineLabel.getImportant())) {
			avoidField.setCellValue("");
			avoidWeight.setCellValue("");
			lineTextBoxDisance.setCellValue("");
			lineTextDistance.setCellValue("");
		}else {
			avoidField.setCellValue(lineLabel.getAvoidField());
			avoidWeight.setCellValue(lineLabel.getAvoidWeight());
			lineTextBoxDisance.setCellValue(lineLabel.getLineTextBoxDisance());
			lineTextDistance.setCellValue(getTrueNum(lineLabel.getLineTextDistance()));
		}
		
		// The show-arrow cell is created here but filled after the arrow block; the arrow details
		// in columns 61 to 66 exist only when it is "true".
		XSSFCell showArrow = row.createCell(columnOffset+60);
		if("true".equals(lineLabel.getShowArrow())) {
			XSSFCell arrowSize = row.createCell(columnOffset+61);
			arrowSize.setCellValue(lineLabel.getArrowSize());
			XSSFCell arrowLineWidth = row.createCell(columnOffset+62);
			arrowLineWidth.setCellValue(lineLabel.getArrowLineWidth());
			XSSFCell arrowDistance = row.createCell(columnOffset+63);
			arrowDistance.setCellValue(lineLabel.getArrowDistance());
			XSSFCell arrowFillStyle = row.createCell(columnOffset+64);
			arrowFillStyle.setCellValue(lineLabel.getArrowFillStyle());
			XSSFCell arrowDirectionField = row.createCell(columnOffset+65);
			XSSFCell arrowDirectionValue = row.createCell(columnOffset+66);
			// A non-empty direction field is written as is. Otherwise the value cell gets a
			// boolean that is true only when the direction value is "0".
			if(lineLabel.getArrowDirectionField().length() > 0) {
				arrowDirectionField.setCellValue(lineLabel.getArrowDirectionField());
			}else {
				arrowDirectionValue.setCellValue(("0").equals(lineLabel.getArrowDirectionValue()));
			}
		}
		showArrow.setCellValue(lineLabel.getShowArrow());
		
		// Background colour, gap, radius and alpha are written only when lineHashBackground is the
		// string "true".
		if("true".equals(lineLabel.getLineHashBackground())) {
			XSSFCell backgroundColor = row.createCell(columnOffset+67);
			backgroundColor.setCellValue(lineLabel.getBackgroundColor());
			XSSFCell lineBackgroundGap = row.createCell(columnOffset+68);
			lineBackgroundGap.setCellValue(lineLabel.getLineBackgroundGap());
			XSSFCell lineBackgroundRadius = row.createCell(columnOffset+69);
			lineBackgroundRadius.setCellValue(lineLabel.getLineBackgroundRadius());
			XSSFCell backgroundAlpha = row.createCell(columnOffset+70);
			backgroundAlpha.setCellValue(lineLabel.getBackgroundAlpha());
		}
		
		XSSFCell roadCodeLabel = row.createCell(columnOffset+71);
		roadCodeLabel.setCellValue(lineLabel.getRoadCodeLabel());
		XSSFCell codeLineFillStyle = row.createCell(columnOffset+72);
		codeLineFillStyle.setCellValue(lineLabel.getCodeLineFillStyle());
		// The code label and its fill colour are always written, but the remaining road code
		// columns need a non-empty code font. Inside that block, the code background colour also
		// needs codeLineHashBackground "true".
		if(StringUtils.isNotEmpty(lineLabel.getCodeLineFillFont())) {
			XSSFCell codeLineFillFontS = row.createCell(columnOffset+73);
			codeLineFillFontS.setCellValue(lineLabel.getCodeLineFillFontS());
			XSSFCell codeLineFillFontStyle = row.createCell(columnOffset+74);
			codeLineFillFontStyle.setCellValue(lineLabel.getCodeLineFillFontStyle());
			XSSFCell codeLineFillFontSize = row.createCell(columnOffset+75);
			codeLineFillFontSize.setCellValue(lineLabel.getCodeLineFillFontSize());
			XSSFCell codeLineFillFontWeight = row.createCell(columnOffset+76);
			codeLineFillFontWeight.setCellValue(lineLabel.getCodeLineFillFontWeight());
			XSSFCell codeLineLineWidth = row.createCell(columnOffset+77);
			codeLineLineWidth.setCellValue(lineLabel.getCodeLineLineWidth());
			XSSFCell codeLineStrokeStyle = row.createCell(columnOffset+78);
			codeLineStrokeStyle.setCellValue(lineLabel.getCodeLineStrokeStyle());
			XSSFCell codeLineStrokeAlpha = row.createCell(columnOffset+79);
			codeLineStrokeAlpha.setCellValue(lineLabel.getCodeLineStrokeAlpha());
			XSSFCell codeAvoidField = row.createCell(columnOffset+80);
			codeAvoidField.setCellValue(lineLabel.getCodeAvoidField());
			XSSFCell codeAvoidWeight = row.createCell(columnOffset+81);
			codeAvoidWeight.setCellValue(getTrueNum(lineLabel.getCodeAvoidWeight()));
			XSSFCell lineCodeDistance = row.createCell(columnOffset+82);
			lineCodeDistance.setCellValue(lineLabel.getLineCodeDistance());
			XSSFCell lineCodeBoxDisance = row.createCell(columnOffset+83);
			lineCodeBoxDisance.setCellValue(lineLabel.getLineCodeBoxDisance());
			if("true".equals(lineLabel.getCodeLineHashBackground())) {
				XSSFCell codeBackgroundColor = row.createCell(columnOffset+84);
				codeBackgroundColor.setCellValue(lineLabel.getCodeBackgroundColor());
			}
			XSSFCell codeLineBackgroundGap = row.createCell(columnOffset+85);
			codeLineBackgroundGap.setCellValue(lineLabel.getCodeLineBackgroundGap());
			XSSFCell codeLineBackgroundRadius = row.createCell(columnOffset+86);
			codeLineBackgroundRadius.setCellValue(lineLabel.getCodeLineBackgroundRadius());
			XSSFCell codeBackgroundAlpha = row.createCell(columnOffset+87);
			codeBackgroundAlpha.setCellValue(lineLabel.getCodeBackgroundAlpha());
		}
	}

	
	/**
	 * Writes the first style entry of a point or area label across the label group,
	 * columnOffset+10 to +30, and the symbol group, +31 to +37.
	 */
	private void parsePointLabel(XSSFRow row,JSONObject jItem) {
		JSONObject style = (JSONObject)jItem.getJSONArray("style").get(0);
		PointLabel point = JSONObject.toJavaObject(style, PointLabel.class);
		// With an empty label field, the label field cell is left out and fixed font values are
		// written instead: colour #000000, normal style, the font 微软雅黑, size 12 and normal weight.
		if(StringUtils.isNotEmpty(point.getLabelfield())) {
			XSSFCell labelfield = row.createCell(columnOffset+10);
			labelfield.setCellValue(point.getLabelfield());		
			XSSFCell pointFillStyle = row.createCell(columnOffset+11);
			pointFillStyle.setCellValue(point.getPointFillStyle());	
			// With a label field, the four font columns are written only when pointFillFont is
			// non-empty; otherwise cells 12 to 15 stay absent.
			if(StringUtils.isNotEmpty(point.getPointFillFont())) {
				XSSFCell pointFillFontS = row.createCell(columnOffset+12);
				pointFillFontS.setCellValue(point.getPointFillFontS());	
				XSSFCell pointFillFontStyle = row.createCell(columnOffset+13);
				pointFillFontStyle.setCellValue(point.getPointFillFontStyle());
				XSSFCell pointFillFontSize = row.createCell(columnOffset+14);
				pointFillFontSize.setCellValue(point.getPointFillFontSize());
				XSSFCell pointFillFontWeight = row.createCell(columnOffset+15);
				pointFillFontWeight.setCellValue(point.getPointFillFontWeight());
			}
					
		}else {
			XSSFCell pointFillStyle = row.createCell(columnOffset+11);
			pointFillStyle.setCellValue("#000000");	
			XSSFCell pointFillFontS = row.createCell(columnOffset+12);
			pointFillFontS.setCellValue("normal");	
			XSSFCell pointFillFontStyle = row.createCell(columnOffset+13);
			pointFillFontStyle.setCellValue("微软雅黑");
			XSSFCell pointFillFontSize = row.createCell(columnOffset+14);
			pointFillFontSize.setCellValue("12");
			XSSFCell pointFillFontWeight = row.createCell(columnOffset+15);
			pointFillFontWeight.setCellValue("normal");
		}
		
		
		XSSFCell pointLineWidth = row.createCell(columnOffset+16);
		pointLineWidth.setCellValue(point.getPointLineWidth());
		XSSFCell pointStrokeStyle = row.createCell(columnOffset+17);
		pointStrokeStyle.setCellValue(point.getPointStrokeStyle());	
		XSSFCell pointStrokeAlpha = row.createCell(columnOffset+18);
		pointStrokeAlpha.setCellValue(point.getPointStrokeAlpha());
		XSSFCell isImportant = row.createCell(columnOffset+19);
		isImportant.setCellValue(point.getImportant());
		XSSFCell distance = row.createCell(columnOffset+20);
		XSSFCell avoidField = row.createCell(columnOffset+21);
		XSSFCell avoidWeight = row.createCell(columnOffset+22);
		XSSFCell isFourDirections = row.createCell(columnOffset+23);
		XSSFCell isEightDirections = row.createCell(columnOffset+24);
		XSSFCell pointBoxDisance = row.createCell(columnOffset+25);
		// The avoidance cells are always created, but only an important value of exactly "false"
		// fills them; any other value leaves them empty.
		if("false".equals(point.getImportant())){
			distance.setCellValue(point.getDistance());	
			avoidField.setCellValue(point.getAvoidField());		
			avoidWeight.setCellValue(point.getAvoidWeight());		
			isFourDirections.setCellValue(point.getFourDirections());
			isEightDirections.setCellValue(point.getEightDirections());
			pointBoxDisance.setCellValue(point.getPointBoxDisance());
		}		
		XSSFCell labelFunction = row.createCell(columnOffset+26);
		labelFunction.setCellValue(point.getLabelFunction());
		
		// The four background columns are written only when pointHashBackground is the string
		// "true".
		if("true".equals(point.getPointHashBackground())) {
			XSSFCell pointBackgroundColor = row.createCell(columnOffset+27);
			pointBackgroundColor.setCellValue(point.getPointBackgroundColor());
			XSSFCell pointBackgroundGap = row.createCell(columnOffset+28);
			pointBackgroundGap.setCellValue(point.getPointBackgroundGap());
			XSSFCell pointBackgroundRadius = row.createCell(columnOffset+29);
			pointBackgroundRadius.setCellValue(point.getPointBackgroundRadius());
			XSSFCell pointBackgroundAlpha = row.createCell(columnOffset+30);
			pointBackgroundAlpha.setCellValue(point.getPointBackgroundAlpha());
		}
		// With a texture, every symbol value is copied. Without one, the icon cell is left out,
		// width and height are still copied, both offsets become "0" and the distance becomes "3".
		if(StringUtils.isNotEmpty(point.getTexture())) {
			XSSFCell texture = row.createCell(columnOffset+31);
			texture.setCellValue(point.getTexture());
			XSSFCell graphicHeight = row.createCell(columnOffset+32);
			graphicHeight.setCellValue(point.getGraphicHeight());
			XSSFCell graphicWidth = row.createCell(columnOffset+33);
			graphicWidth.setCellValue(point.getGraphicWidth());
			XSSFCell graphicYOffset = row.createCell(columnOffset+34);
			graphicYOffset.setCellValue(point.getGraphicYOffset());
			XSSFCell graphicXOffset = row.createCell(columnOffset+35);
			graphicXOffset.setCellValue(point.getGraphicXOffset());
			XSSFCell graphicDistance = row.createCell(columnOffset+36);
			graphicDistance.setCellValue(point.getGraphicDistance());
			XSSFCell direction = row.createCell(columnOffset+37);
			String str = "";
			// Direction codes "0" to "7" become 右, 左, 下, 上, 右上, 右下, 左上 and 左下; any other code
			// gives an empty cell.
			if(point.getDirection().equals("0")){
				str = "右";
			}else if(point.getDirection().equals("1")){
				str = "左";
			}else if(point.getDirection().equals("2")){
				str = "下";
			}else if(point.getDirection().equals("3")){
				str = "上";
			}else if(point.getDirection().equals("4")){
				str = "右上";
			}else if(point.getDirection().equals("5")){
				str = "右下";
			}else if(point.getDirection().equals("6")){
				str = "左上";
			}else if(point.getDirection().equals("7")){
				str = "左下";
			}	
			direction.setCellValue(str);
		}else {
			XSSFCell graphicHeight = row.createCell(columnOffset+32);
			graphicHeight.setCellValue(point.getGraphicHeight());
			XSSFCell graphicWidth = row.createCell(columnOffset+33);
			graphicWidth.setCellValue(point.getGraphicWidth());
			XSSFCell graphicYOffset = row.createCell(columnOffset+34);
			graphicYOffset.setCellValue("0");
			XSSFCell graphicXOffset = row.createCell(columnOffset+35);
			graphicXOffset.setCellValue("0");
			XSSFCell graphicDistance = row.createCell(columnOffset+36);
			graphicDistance.setCellValue("3");
			XSSFCell direction = row.createCell(columnOffset+37);
			String str = "";
			if(point.getDirection().equals("0")){
				str = "右";
			}else if(point.getDirection().equals("1")){
				str = "左";
			}else if(point.getDirection().equals("2")){
				str = "下";
			}else if(point.getDirection().equals("3")){
				str = "上";
			}else if(point.getDirection().equals("4")){
				str = "右上";
			}else if(point.getDirection().equals("5")){
				str = "右下";
			}else if(point.getDirection().equals("6")){
				str = "左上";
			}else if(point.getDirection().equals("7")){
				str = "左下";
			}	
			direction.setCellValue(str);
		}	
	}
	
	
	
	/**
	 * Both headers depend on maxFiles and maxSubFiles, so this must be called after parseStyle and
	 * before any data row is written.
	 */
	private void addExcelTitle(XSSFSheet labelSheet, XSSFSheet featureSheet, XSSFCellStyle style) {
		addLabelSheetTitle(labelSheet, style);
		addFeatureSheetTitle(featureSheet, style);
	}

	/**
	 * Builds the two-row feature header. Row 0 holds the fixed column titles and four group
	 * titles: line, polygon, polygon texture and point. Row 1 holds the titles inside each group.
	 * The groups take 13, 11, 5 and 22 columns, starting at maxFiles+maxSubFiles+6, which is
	 * columnOffset+10, so they match the indexes used by the line, polygon and point writers.
	 */
	private void addFeatureSheetTitle(XSSFSheet featureSheet, XSSFCellStyle style) {
		String[] lineFeatureConfig = {"权重字段","权重值","宽度","颜色","虚线","平滑因子","线帽线角","透明度","边框线宽","边框颜色","虚线","线帽线角","透明度"};
		String[] polygonFeatureConfig = {"权重字段","权重值","颜色","透明度","阴影","阴影宽度","平滑因子","边框线宽","边框虚线","边框颜色","透明度"};
		String[] polygonTexture = {"图标","放大倍数","横向间隔","纵向间隔","交叉排序"};
		String[] pointConfig = {"渲染类型","散点符号","默认半径","颜色","透明度","边框颜色","边框透明度","字段","最大权重值","半径","色带值","填充方式","散点半径","符号宽","符号高","旋转角度","旋转字段","最小范围","最大范围","最小半径","最大半径","边框宽"};
		
		XSSFRow row1 = featureSheet.createRow(0);
		XSSFRow row2 = featureSheet.createRow(1);
		
		row1.createCell(0).setCellValue("级别");
		int i = 0;
		// Folder titles use Chinese ordinals from getChineseNum; for example depth 1 gives 一级文件夹.
		for(;i<maxFiles;i++) {			
			row1.createCell(i+1).setCellValue(getChineseNum(i+1)+"级文件夹");
		}
		row1.createCell(maxFiles+1).setCellValue("分组");
		row1.createCell(maxFiles+2).setCellValue("样式");
		for(i =0;i<maxSubFiles;i++) {
			row1.createCell(i+maxFiles+3).setCellValue(getChineseNum(i+1)+"级父样式下文件夹");
		}
		row1.createCell(maxFiles+maxSubFiles+3).setCellValue("子样式");
		row1.createCell(maxFiles+maxSubFiles+4).setCellValue("所属要素图层");
		row1.createCell(maxFiles+maxSubFiles+5).setCellValue("数据过滤");
		row1.createCell(maxFiles+maxSubFiles + 6).setCellValue("线要素配置");
		for(i = 0;i<lineFeatureConfig.length;i++) {
			row2.createCell(maxFiles+maxSubFiles + 6+i).setCellValue(lineFeatureConfig[i]);		
		}
		row1.createCell(maxFiles+maxSubFiles + 6 + lineFeatureConfig.length).setCellValue("面要素配置");
		for(i = 0;i<polygonFeatureConfig.length;i++) {
			row2.createCell(maxFiles+maxSubFiles + 6 + lineFeatureConfig.length + i).setCellValue(polygonFeatureConfig[i]);		
		}
		row1.createCell(maxFiles+maxSubFiles + 6 + lineFeatureConfig.length + polygonFeatureConfig.length).setCellValue("面要素纹理配置");
		for(i = 0;i<polygonTexture.length;i++) {
			row2.createCell(maxFiles+maxSubFiles + 6 + lineFeatureConfig.length + polygonFeatureConfig.length+i).setCellValue(polygonTexture[i]);		
		}
		row1.createCell(maxFiles+maxSubFiles + 6 + lineFeatureConfig.length + polygonFeatureConfig.length + polygonTexture.length).setCellValue("点要素配置");
		for(i = 0;i<pointConfig.length;i++) {
			row2.createCell(maxFiles+maxSubFiles + 6 + lineFeatureConfig.length + polygonFeatureConfig.length + polygonTexture.length+i).setCellValue(pointConfig[i]);		
		}
		
		// Each fixed column, from 0 through maxFiles+maxSubFiles+5, is merged down over both
		// header rows, so its title sits only in row 0.
		for(i = 0;i<=maxFiles+maxSubFiles+5;i++) {
			featureSheet.addMergedRegion(new CellRangeAddress(0,1,i,i));
		}
		// Each group title is merged across row 0 over exactly its group's length, ending one
		// before the next group's start.
		featureSheet.addMergedRegion(new CellRangeAddress(0,0,maxFiles+maxSubFiles + 6,maxFiles+maxSubFiles + 6 + lineFeatureConfig.length-1));
		featureSheet.addMergedRegion(new CellRangeAddress(0,0,maxFiles+maxSubFiles + 6 + lineFeatureConfig.length,maxFiles+maxSubFiles + 6 + lineFeatureConfig.length + polygonFeatureConfig.length-1));
		featureSheet.addMergedRegion(new CellRangeAddress(0,0,maxFiles+maxSubFiles + 6 + lineFeatureConfig.length + polygonFeatureConfig.length,maxFiles+maxSubFiles + 6 + lineFeatureConfig.length + polygonFeatureConfig.length +polygonTexture.length-1));
		featureSheet.addMergedRegion(new CellRangeAddress(0,0,maxFiles+maxSubFiles + 6 + lineFeatureConfig.length + polygonFeatureConfig.length + polygonTexture.length,maxFiles+maxSubFiles + 6 + lineFeatureConfig.length + polygonFeatureConfig.length + polygonTexture.length+pointConfig.length-1));
		
		// getLastCellNum is one past the last used index, so this loop reaches every created cell,
		// and the null check skips gaps such as row 1 under the merged fixed columns.
		for(i = 0;i<row1.getLastCellNum() ;i++) {
			if(row1.getCell(i) != null) {
				row1.getCell(i).setCellStyle(style);
			}
		}
		for(i = 0;i<row2.getLastCellNum() ;i++) {
			if(row2.getCell(i) != null) {
				row2.getCell(i).setCellStyle(style);
			}
		}
	}

	/**
	 * Builds the two-row label header. The groups are point/area label settings (21 columns),
	 * point label symbol (7), line label settings (33) and line road code (17), starting at
	 * columnOffset+10. These match parsePointLabel's columns 10 to 37 and parseLineLabel's columns
	 * 38 to 87.
	 */
	private void addLabelSheetTitle(XSSFSheet labelSheet, XSSFCellStyle style) {
		String[] pointLabelConfig = {"注记字段","字体颜色","字体样式","注记字体","字体大小","字体粗细","边线宽度","边线颜色","透明度","是否重要","注记去重\u9600值","避让权重字段","避让权重","四宫避让","八宫避让","注记外扩像素","自定义函数体","背景颜色","背景注记边距","圆角半径","透明度"};
		String[] pointLabelMark = {"图标","图标高","图标宽","Y向偏移","X向偏移","图标与注记的间距","图标与注记的相对位置"};
		String[] lineLabelConfig = {"注记字段","字体颜色","字体样式","注记字体","字体大小","字体粗细","字体间距","字间旋转角度差","转角不显示注记","转角注记颜色","注记偏移量","旋转角度","是否横摆","注记延长限制","边线宽度","边线颜色","透明度","是否重要","避让权重字段","避让权重","注记外扩像素","注记去重\u9600值","是否显示箭头","箭头大小","箭体宽度","箭体长度","箭头填充颜色","箭头方向字段","箭头方向是否顺向","背景颜色","注记边距","圆角半径","透明度"};
		String[] lineLabelMark = {"编号字段","字体颜色","字体样式","编号字体","字体大小","字体粗细","边线宽度","边线颜色","透明度","避让权重字段","避让权重","编号去重\u9600值","编号外扩像素","背景颜色","注记边距","圆角半径","透明度"};
		XSSFRow row1 = labelSheet.createRow(0);
		XSSFRow row2 = labelSheet.createRow(1);
		
		row1.createCell(0).setCellValue("级别");
		int i = 0;
		for(;i<maxFiles;i++) {			
			row1.createCell(i+1).setCellValue(getChineseNum(i+1)+"级文件夹");
		}
		row1.createCell(maxFiles+1).setCellValue("分组");
		row1.createCell(maxFiles+2).setCellValue("样式");
		for(i =0;i<maxSubFiles;i++) {
			row1.createCell(i+maxFiles+3).setCellValue(getChineseNum(i+1)+"级父样式下文件夹");
		}
		row1.createCell(maxFiles+maxSubFiles+3).setCellValue("子样式");
		row1.createCell(maxFiles+maxSubFiles+4).setCellValue("所属要素图层");
		row1.createCell(maxFiles+maxSubFiles+5).setCellValue("数据过滤");
		row1.createCell(maxFiles+maxSubFiles + 6).setCellValue("点注记/面注记配置");
		for(i = 0;i<pointLabelConfig.length;i++) {
			row2.createCell(maxFiles+maxSubFiles + 6+i).setCellValue(pointLabelConfig[i]);		
		}
		row1.createCell(maxFiles+maxSubFiles + 6 + pointLabelConfig.length).setCellValue("点注记符号");
		for(i = 0;i<pointLabelMark.length;i++) {
			row2.createCell(maxFiles+maxSubFiles + 6 + pointLabelConfig.length + i).setCellValue(pointLabelMark[i]);		
		}
		row1.createCell(maxFiles+maxSubFiles + 6 + pointLabelConfig.length + pointLabelMark.length).setCellValue("线注记配置");
		for(i = 0;i<lineLabelConfig.length;i++) {
			row2.createCell(maxFiles+maxSubFiles + 6 + pointLabelConfig.length + pointLabelMark.length +i).setCellValue(lineLabelConfig[i]);		
		}
		row1.createCell(maxFiles+maxSubFiles + 6 + pointLabelConfig.length + pointLabelMark.length + lineLabelConfig.length).setCellValue("线注记编号");
		for(i = 0;i<lineLabelMark.length;i++) {
			row2.createCell(maxFiles+maxSubFiles + 6 + pointLabelConfig.length + pointLabelMark.length + lineLabelConfig.length +i).setCellValue(lineLabelMark[i]);		
		}
		
		// These merges and style loops repeat the feature sheet layout, so the fixed columns line
		// up on both sheets.
		for(i = 0;i<=maxFiles+maxSubFiles+5;i++) {
			labelSheet.addMergedRegion(new CellRangeAddress(0,1,i,i));
		}
		labelSheet.addMergedRegion(new CellRangeAddress(0,0,maxFiles+maxSubFiles + 6,maxFiles+maxSubFiles + 6 + pointLabelConfig.length-1));
		labelSheet.addMergedRegion(new CellRangeAddress(0,0,maxFiles+maxSubFiles + 6 + pointLabelConfig.length,maxFiles+maxSubFiles + 6 + pointLabelConfig.length + pointLabelMark.length-1));
		labelSheet.addMergedRegion(new CellRangeAddress(0,0,maxFiles+maxSubFiles + 6 + pointLabelConfig.length + pointLabelMark.length,maxFiles+maxSubFiles + 6 + pointLabelConfig.length + pointLabelMark.length +lineLabelConfig.length-1));
		labelSheet.addMergedRegion(new CellRangeAddress(0,0,maxFiles+maxSubFiles + 6 + pointLabelConfig.length + pointLabelMark.length + lineLabelConfig.length,maxFiles+maxSubFiles + 6 + pointLabelConfig.length + pointLabelMark.length + lineLabelConfig.length+lineLabelMark.length-1));
		
		for(i = 0;i<row1.getLastCellNum() ;i++) {
			if(row1.getCell(i) != null) {
				row1.getCell(i).setCellStyle(style);
			}
		}
		for(i = 0;i<row2.getLastCellNum() ;i++) {
			if(row2.getCell(i) != null) {
				row2.getCell(i).setCellStyle(style);
			}
		}
	}
	
	/**
	 * Maps 1 to 10 to the Chinese numerals 一 to 十; any other number is returned as decimal text,
	 * for example 11 gives "11" and 0 gives "0".
	 */
	private String getChineseNum(int num) {
		String[] cnum = {"一","二","三","四","五","六","七","八","九","十"};
		return num <= 10 && num >=1 ? cnum[num-1] : (num+"");
	}
	
	/**
	 * A null or empty string becomes "0" and anything else is returned unchanged; for example "5"
	 * stays "5".
	 */
	private String getTrueNum(String num) {
		return StringUtils.isEmpty(num) ? "0" : num;
	}

}
