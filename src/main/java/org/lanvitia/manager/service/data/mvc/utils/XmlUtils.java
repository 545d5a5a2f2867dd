/*
 * Parses and rewrites tile-grid XML with dom4j, and every parse goes through parseText. isEsriGrid
 * tells an Esri CacheInfo document apart by its root name, and esriGrid2Layout copies an already
 * bound CacheInfo into the neutral Layout. calGridXml and calEsriGridXml fill a level list up to
 * level 30 by halving the last level's values. The two fill methods return null on any failure,
 * while isEsriGrid turns a parse failure into a BusinessException.
 */
package org.lanvitia.manager.service.data.mvc.utils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.lanvitia.manager.base.exception.BusinessException;
import org.lanvitia.manager.service.data.mvc.bean.grid.Layout;
import org.lanvitia.manager.service.data.mvc.bean.grid.LevelInfo;
import org.lanvitia.manager.service.data.mvc.bean.grid.TileOrigin;
import org.lanvitia.manager.service.data.mvc.bean.grid.esri.CacheInfo;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlUtils {

  // 解析 XML 文本，禁止加载外部实体与外部 DTD
  private static Document parseText(String xml) throws DocumentException {
    SAXReader reader = new SAXReader();
    try {
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    } catch (SAXException e) {
      // A feature the parser rejects is rethrown as DocumentException, so callers only have to
      // handle parse failures.
      throw new DocumentException(e);
    }
    return reader.read(new InputSource(new StringReader(xml)));
  }

  public static Boolean isEsriGrid(String xml) {
    try {
      Document myDoc = parseText(xml);
      Element root = myDoc.getRootElement();
      // Matches when the root element is named CacheInfo, the simple name of the bound Esri class;
      // any other well-formed root yields false.
      if (root.getName().equals(CacheInfo.class.getSimpleName())) {
        return true;
      } else {
        return false;
      }
    } catch (DocumentException ex) {
      throw new BusinessException("XML 解析失败");
    }
  }

  public static Layout esriGrid2Layout(CacheInfo cacheInfo) {
    Layout layout = new Layout();
    TileOrigin tileOrigin = new TileOrigin();
    layout.setLevelInfos(new ArrayList<>());
    tileOrigin.setX(cacheInfo.getTileCacheInfo().getTileOrigin().getX());
    tileOrigin.setY(cacheInfo.getTileCacheInfo().getTileOrigin().getY());
    layout.setTileOrigin(tileOrigin);
    // Levels keep the LOD order and carry only level id and resolution; scale is not copied into
    // the layout.
    cacheInfo.getTileCacheInfo().getLodInfos().forEach(x -> {
      LevelInfo levelInfo = new LevelInfo();
      levelInfo.setId(x.getLevelId());
      levelInfo.setResolution(x.getResolution());
      layout.getLevelInfos().add(levelInfo);
    });
    return layout;
  }

  public static String calGridXml(String xml) {
    Document doc = null;
    try {
      doc = parseText(xml);
      Element rootElt = doc.getRootElement();// 获取跟节点
      Element levelInfosElt = rootElt.element("LevelInfos");
      // The list from elements() is backed by the LevelInfos element, so adding to it below
      // appends new children to the document.
      List<Element> childElements = levelInfosElt.elements();
      // 获取最后一个节点的id和rer
      Element lastInfoElt = childElements.get(childElements.size() - 1);
      // An empty LevelInfos makes get(-1) throw, which the catch turns into a null result.
      int infoId = Integer.parseInt(lastInfoElt.elementText("id"));
      double infoResolution = Double.parseDouble(lastInfoElt.elementText("resolution"));
      // Each new level halves the previous resolution: a last level 18 at 0.5 gives 19 at 0.25 and
      // so on up to 30 at about 0.000122, while a last id of 30 or more adds nothing.
      for (int i = infoId + 1; i <= 30; i++) {
        // 生成一个临时节点
        Element tempInfoElt = DocumentHelper.createElement("LevelInfo");
        Element tempInfoIdElt = DocumentHelper.createElement("id");
        tempInfoIdElt.setText(i + "");
        Element tempInfoResolution = DocumentHelper.createElement("resolution");
        infoResolution = infoResolution / 2;
        // Lowercasing only affects scientific notation, so a value printed as 1.0E-5 is written as
        // 1.0e-5.
        tempInfoResolution.setText(String.valueOf(infoResolution).toLowerCase());
        tempInfoElt.add(tempInfoIdElt);
        tempInfoElt.add(tempInfoResolution);
        childElements.add(tempInfoElt);
      }
      return doc.asXML();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public static String calEsriGridXml(String xml) {
    Document doc = null;
    try {
      doc = parseText(xml);
      Element rootElt = doc.getRootElement();// 获取跟节点
      Element tileCacheInfo = rootElt.element("TileCacheInfo");
      Element lodInfosElt = tileCacheInfo.element("LODInfos");
      List<Element> childElements = lodInfosElt.elements();
      // 获取最后一个节点的id和rer和scale
      Element lastInfoElt = childElements.get(childElements.size() - 1);
      int infoId = Integer.parseInt(lastInfoElt.elementText("LevelID"));
      double scale = Double.parseDouble(lastInfoElt.elementText("Scale"));
      double infoResolution = Double.parseDouble(lastInfoElt.elementText("Resolution"));
      // Scale and resolution are both halved per level: a last level 28 with scale 1000 and
      // resolution 0.5 adds 29 with 500 and 0.25, then 30 with 250 and 0.125.
      for (int i = infoId + 1; i <= 30; i++) {
        // 生成一个临时节点
        Element tempInfoElt = DocumentHelper.createElement("LODInfo");
        Element tempInfoIdElt = DocumentHelper.createElement("LevelID");
        Element tempInfoResolution = DocumentHelper.createElement("Resolution");
        Element tempScale = DocumentHelper.createElement("Scale");
        tempInfoIdElt.setText(i + "");
        infoResolution = infoResolution / 2;
        scale = scale / 2;
        tempInfoResolution.setText(String.valueOf(infoResolution).toLowerCase());
        tempScale.setText(String.valueOf(scale));
        // New LODInfo elements get the xsi:type attribute and LevelID, Scale, Resolution children
        // in that order; only the resolution text is lowercased.
        tempInfoElt.addAttribute("xsi:type", "typens:LODInfo");
        tempInfoElt.add(tempInfoIdElt);
        tempInfoElt.add(tempScale);
        tempInfoElt.add(tempInfoResolution);
        childElements.add(tempInfoElt);
      }
      return doc.asXML();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
}
