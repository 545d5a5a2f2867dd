/*
 * Manages tile pyramid (grid) definitions kept as XML: paged listing, the default flag, deletion
 * that is refused while a data service uses a grid, and saving after validation. checkGridXml
 * parses either the Esri cache form, converted to a Layout, or a Layout directly, and enforces the
 * origin and level rules. getMsGridById and getDefaultGrid pass the validated Layout to
 * fillResolutions, which builds a 31-slot resolution array indexed by level. The id "-1" is served
 * from the classpath file grid.xml instead of the DAO.
 */
package org.lanvitia.manager.service.data.mvc.service.impl;

import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.dataformat.xml.JacksonXmlModule;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.pumpkin.database.relation.database.bean.PageResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.lanvitia.manager.base.constants.GridUnitType;
import org.lanvitia.manager.base.exception.BusinessException;
import org.lanvitia.manager.base.orm.query.QuerySpecification;
import org.lanvitia.manager.service.data.mvc.bean.grid.Layout;
import org.lanvitia.manager.service.data.mvc.bean.grid.LevelInfo;
import org.lanvitia.manager.service.data.mvc.bean.grid.MsGridBean;
import org.lanvitia.manager.service.data.mvc.bean.grid.esri.CacheInfo;
import org.lanvitia.manager.service.data.mvc.dao.TbDataServiceDao;
import org.lanvitia.manager.service.data.mvc.dao.TbServiceGridDao;
import org.lanvitia.manager.service.data.mvc.dto.TbServiceGrid;
import org.lanvitia.manager.service.data.mvc.service.IServiceGridService;
import org.lanvitia.manager.service.data.mvc.utils.XmlUtils;

@Service
@Transactional
public class ServiceGridServiceImpl implements IServiceGridService {
    @Autowired
    private TbServiceGridDao gridDao;
    @Autowired
    private TbDataServiceDao dataServiceDao;
    private final Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public PageResult<TbServiceGrid> getGridList(Integer pageIndex, Integer rows) {
        // Both paging values are required, otherwise a BusinessException is thrown. PageRequest.of
        // takes a zero-based page index, and results come back newest first by createTime.
        if(pageIndex != null && rows != null) {
            String filterParam = "Q_isDelete_N_EQ=0";
            Page<TbServiceGrid> result = gridDao.findAll(new QuerySpecification(filterParam),
                    PageRequest.of(pageIndex, rows, Sort.by(Sort.Direction.DESC, "createTime")));
            return new PageResult(result.getTotalElements(),result.getContent());
        }
        throw new BusinessException("请求参数不完整");
    }

    @Override
    public void setDefault(String id, Integer isDefault) {
        // Only the value 1 runs clearDefault before the update; any other value just updates this
        // id. A null isDefault throws NullPointerException here, because the Integer is unboxed
        // for the comparison.
        if(isDefault==1){
            gridDao.clearDefault();
        }
        gridDao.updateDefault(id,isDefault);
    }

    @Override
    public void deleteGrid(String ids) {
        // Ids are split on commas without trimming, so "a, b" yields " b".
        String[] idArr = ids.split(",");
        // 如果有服务用了该金字塔，不能删除
        List<String> gridIds = dataServiceDao.findUsingGrid(idArr);
        // One in-use grid among the ids aborts the whole call before deleteByIds runs, so nothing
        // is deleted.
        if(gridIds != null && gridIds.size()>0){
            throw new BusinessException("所选金字塔中包含被其他服务正在使用的金字塔，不能删除");
        }
        gridDao.deleteByIds(idArr);
    }

    @Override
    public void saveGrid(TbServiceGrid grid) {
        // 验证名称是否已经存在
        String name = grid.getName();
        // The name check comes before the XML check, so a duplicate name is reported even when the
        // XML is also invalid.
        if(!isNameAvailable(name)){
            throw new BusinessException("金字塔"+name+"已存在");
        }
        // Only validates: the returned Layout is discarded, and the stored XML is the form
        // recomputed by XmlUtils below.
        checkGridXml(grid.getXml());

        String xml;
        if(XmlUtils.isEsriGrid(grid.getXml())){
            xml = XmlUtils.calEsriGridXml(grid.getXml());
        }else{
            xml = XmlUtils.calGridXml(grid.getXml());
        }
        grid.setXml(xml);
        // New grids always start with isDelete 0 and isDefault 0, whatever the caller set.
        grid.setCreateTime(new Date());
        grid.setIsDelete(0);
        grid.setIsDefault(0);
        gridDao.save(grid);
    }

    /**
     * Throws a BusinessException on the first broken rule and returns the parsed Layout only when
     * every rule holds.
     */
    private Layout checkGridXml(String xml){
        JacksonXmlModule module = new JacksonXmlModule();
        XmlMapper mapper = new XmlMapper(module);
        //大小写不敏感
        mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
        Layout layout;
        try {
            if(XmlUtils.isEsriGrid(xml)){
                layout = XmlUtils.esriGrid2Layout(mapper.readValue(xml, CacheInfo.class));
            }else{
                layout = mapper.readValue(xml, Layout.class);
            }
        } catch (IOException e) {
            // Jackson reports malformed XML and mapping failures as IOException subclasses, so
            // each one becomes the same user-facing format error.
            logger.error("金字塔xml格式错误：",e);
            throw new BusinessException("请检查xml格式是否正确");
        }

        // 是否存在TileOrigin节点
        if(layout.getTileOrigin() == null){
            throw new BusinessException("TileOrigin节点不存在");
        }
        // X and Y are boxed values and are later unboxed into an int array, so a null here would
        // otherwise fail much later.
        if(layout.getTileOrigin().getX() == null || layout.getTileOrigin().getY() == null){
            throw new BusinessException("TileOrigin下的节点X和Y不能为空");
        }

        // 是否包含LevelInfos节点
        List<LevelInfo> levelInfos = layout.getLevelInfos();
        if(levelInfos == null || levelInfos.isEmpty()){
            throw new BusinessException("LevelInfos中必须包含内容");
        }

        // 所有的level的id和resolution是否存在
        Map<Integer, LevelInfo> levelInfoMap = new HashMap<>();
        int minLevel=0;
        int maxLevel=0;
        LevelInfo levelInfo;
        Integer id;
        Double resolution;
        for (int i = 0; i < levelInfos.size(); i++) {
            levelInfo = levelInfos.get(i);
            id = levelInfo.getId();
            resolution = levelInfo.getResolution();
            // Id is checked for null before the min/max update, because that update unboxes it.
            if(id == null) {
                throw new BusinessException("LevelInfo节点下的id不能为空");
            }
            // The first level seeds both bounds; for example, ids 3, 1, 2 give minLevel 1 and
            // maxLevel 3.
            if(i==0){
                minLevel=maxLevel=id;
            }else{
                minLevel = id < minLevel ? id : minLevel;
                maxLevel = id > maxLevel ? id : maxLevel;
            }
            if(resolution == null){
                throw new BusinessException("LevelInfo节点下的resolution不能为空");
            }
            // id应在0-30之间
            if(id<0 || id>30){
                throw new BusinessException("LevelInfo节点下的id应在0-30之间");
            }
            // 不能有重复的id
            if(levelInfoMap.get(id) != null){
                throw new BusinessException("LevelInfo节点下存在重复的id \""+ id +"\"");
            }
            levelInfoMap.put(id, levelInfo);
        }

        // id必须连续，并且低级别的分辨率必须大于高级别的
        for (int i = minLevel; i < maxLevel; i++) {
            if(levelInfoMap.get(i)==null || levelInfoMap.get(i+1)==null){
                throw new BusinessException("LevelInfo下的id不连续");
            }
            if(levelInfoMap.get(i).getResolution() <= levelInfoMap.get(i+1).getResolution()){
                throw new BusinessException("LevelInfo中低级别resolution必须大于高级别中的resolution");
            }
        }
        return layout;
    }

    private boolean isNameAvailable(String name){
        // The built-in grid's name is always reserved.
        if("标准金字塔".equals(name)){
            return false;
        }
        String filterParam = "Q_name_S_EQ=" + name + ";Q_isDelete_N_EQ=" + 0;
        List<TbServiceGrid> grids = gridDao.findAll(new QuerySpecification(filterParam));
        // The name is available only when the query finds no matching row.
        return grids.isEmpty();
    }

    @Override
    public String exportDemoXml() {
        // Returns the built-in XML read by getGridById, as a template.
        return getGridById("-1").getXml();
    }

    /**
     * 获取金字塔
     */
    @Override
    public TbServiceGrid getGridById(String id) {
        // 获取内置的金字塔
        if("-1".equals(id)){
            // A missing resource makes requireNonNull throw NullPointerException, not the
            // IOException handled below. Every line, including the last, gets "\r\n" appended, so
            // line endings are normalised.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(Objects.requireNonNull(getClass().getClassLoader().getResourceAsStream("grid.xml")), StandardCharsets.UTF_8))) {
                StringBuilder buffer = new StringBuilder();
                String line;
                while ((line=in.readLine())!=null) {
                    buffer.append(line).append("\r\n");
                }
                // The built-in grid is built in memory only and has no id or flags set.
                TbServiceGrid grid = new TbServiceGrid();
                grid.setName("标准金字塔");
                grid.setXml(buffer.toString());
                return grid;
            } catch (IOException e) {
                logger.error("读取文件失败：",e);
                throw new BusinessException("读取文件失败："+e.getMessage());
            }
        }else{
            Optional<TbServiceGrid> optional = gridDao.findById(id);
            if(!optional.isPresent()){
                throw new BusinessException("金字塔不存在");
            }
            return optional.get();
        }
    }

    /**
     * 获取切片所需要的金字塔信息
     * 首先解析金字塔xml获取layout相对象
     * 其次计算其中所有level节点对应的resolution的值，并以级别为index存放到数组中
     * 最后将TileOrigin节点中的x、y打包成数组，并于resolutions一起放到MsGrid中
     */
    @Override
    public MsGridBean getMsGridById(String gridId) {
        TbServiceGrid grid = getGridById(gridId);
        // Stored XML is validated again on every call, and the Layout's origin and levels feed the
        // tiling bean.
        Layout layout = checkGridXml(grid.getXml());

        // 计算resolutions
        double[] resolutions = fillResolutions(layout);

        MsGridBean msGrid = new MsGridBean();
        msGrid.setResolutions(resolutions);
        // The origin is unboxed to int, so fractional coordinates cannot be carried.
        msGrid.setOrigin(new int[]{layout.getTileOrigin().getX(),layout.getTileOrigin().getY()});
        return msGrid;
    }

    /**
     * 根据单位获取默认的grid
     *
     * @param gridUnit 单位
     */
    @Override
    public MsGridBean getDefaultGrid(GridUnitType gridUnit) {
        String fileName;
        // Any unit other than meter falls back to grid.xml; a null gridUnit throws
        // NullPointerException.
        if (gridUnit.equals(GridUnitType.meter)){
            fileName = "grid_meter.xml";
        }else{
            fileName = "grid.xml";
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(Objects.requireNonNull(getClass().getClassLoader().getResourceAsStream(fileName)), StandardCharsets.UTF_8))) {
            StringBuilder buffer = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                buffer.append(line).append("\r\n");
            }
            String xml = buffer.toString();
            // Classpath grids pass through the same validation as stored ones before their
            // resolutions are filled.
            Layout layout = checkGridXml(xml);

            // 计算resolutions
            double[] resolutions = fillResolutions(layout);

            MsGridBean msGrid = new MsGridBean();
            msGrid.setResolutions(resolutions);
            msGrid.setOrigin(new int[]{layout.getTileOrigin().getX(), layout.getTileOrigin().getY()});
            return msGrid;
        } catch (IOException e) {
            // On a read failure the stack trace is printed and the method returns null, so callers
            // must handle null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Relies on checkGridXml having passed: ids are non-null, lie within 0 to 30 (the array has 31
     * slots), and are contiguous, so no slot between minLevel and maxLevel stays 0.
     */
    double[] fillResolutions(Layout layout){
        List<LevelInfo> levelInfos = layout.getLevelInfos();
        int minLevel=0;
        int maxLevel=0;
        LevelInfo levelInfo;
        double[] resolutions = new double[31];
        for (int i = 0; i < layout.getLevelInfos().size(); i++) {
            levelInfo = levelInfos.get(i);
            if(i==0){
                minLevel=maxLevel=levelInfo.getId();
            }else {
                minLevel = levelInfo.getId()<minLevel?levelInfo.getId():minLevel;
                maxLevel = levelInfo.getId()>maxLevel?levelInfo.getId():maxLevel;
            }
            resolutions[levelInfo.getId()] = levelInfo.getResolution();
        }

        // 填充最大值之后的分辨率
        for (int i = maxLevel+1; i <= 30; i++) {
            resolutions[i] = resolutions[i-1] /2;
        }
        // 填充最小值之前的分辨率
        for (int i = minLevel-1; i>=0; i--) {
            resolutions[i] = resolutions[i+1] *2;
        }
        return resolutions;
    }
}
