/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * the engine's client. The engine commands the map servers and renders tiles; this client
 * only keeps, in memory, what the project registers with it (nothing is written to MongoDB or
 * ZooKeeper).
 */
package com.northpool.service.client;

import com.northpool.service.config.Constants;
import com.northpool.service.config.data_service.IDataService;
import com.northpool.service.config.data_source.IDataSourceInService;
import com.northpool.service.config.font.IFontService;
import com.northpool.service.config.style.IStyleService;
import com.northpool.service.config.texture.ITextureService;
import com.northpool.service.config.vector_service.IVectorService;
import com.northpool.service.manager.abstractclass.AbstractManager;
import com.northpool.service.manager.abstractclass.NotFoundException;
import com.northpool.service.manager.cell.ITileDataCellManager;
import com.northpool.service.manager.cell.TileDataCellManager;
import com.northpool.service.manager.data_service.IDataServiceManager;
import com.northpool.service.manager.data_sources.IDataSourcesManager;
import com.northpool.service.manager.font.IFontManager;
import com.northpool.service.manager.style.IStyleManager;
import com.northpool.service.manager.texture.ITextureManager;
import com.northpool.service.manager.vector_service.IVectorServiceManager;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class Client {

    private final IDataSourcesManager dataSourcesManager = new DataSources();
    private final IDataServiceManager dataServiceManager = new DataServices();
    private final IVectorServiceManager vectorServiceManager = new VectorServices();
    private final IStyleManager styleManager = new Styles();
    private final IFontManager fontManager = new Fonts();
    private final ITextureManager textureManager = new Textures();
    private final ITileDataCellManager tileDataCellManager = new TileDataCellManager(this);

    /**
     * The addresses of the engine's MongoDB, ZooKeeper and back end; the stand-in uses none of them.
     */
    public Client(String mongoUri, String zkAddress, String backendUrl) {
    }

    public IDataSourcesManager getDataSourcesManager() {
        return dataSourcesManager;
    }

    public IDataServiceManager getDataServiceManager() {
        return dataServiceManager;
    }

    public IVectorServiceManager getVectorServiceManager() {
        return vectorServiceManager;
    }

    public IStyleManager getStyleManager() {
        return styleManager;
    }

    public IFontManager getFontManager() {
        return fontManager;
    }

    public ITextureManager getTextureManager() {
        return textureManager;
    }

    public ITileDataCellManager getTileDataCellManager() {
        return tileDataCellManager;
    }

    private static class DataSources extends AbstractManager<IDataSourceInService> implements IDataSourcesManager {
        DataSources() {
            super(IDataSourceInService::getId);
        }
    }

    private static class DataServices extends AbstractManager<IDataService> implements IDataServiceManager {
        DataServices() {
            super(IDataService::getId);
        }

        @Override
        public void rename(IDataService dataService, String newName) throws NotFoundException {
            dataService.getBean().setName(newName);
            update(dataService);
        }
    }

    private static class VectorServices extends AbstractManager<IVectorService> implements IVectorServiceManager {
        VectorServices() {
            super(IVectorService::getId);
        }

        @Override
        public String getJSON(String id) {
            IVectorService service = get(id);
            return service == null ? null : service.toJson();
        }

        @Override
        public synchronized void rename(String oldId, String newId) throws NotFoundException {
            IVectorService service = get(oldId);
            if (service == null) {
                throw new NotFoundException(oldId);
            }
            items.remove(oldId);
            service.getBean().setId(newId);
            register(service);
        }
    }

    private static class Styles extends AbstractManager<IStyleService> implements IStyleManager {
        Styles() {
            super(style -> style.getBean().getUuid());
        }

        @Override
        public IStyleService get(String ownServer, String name) {
            return items.values().stream().filter(s -> Objects.equals(ownServer, s.getOwnServer()) && Objects.equals(name, s.getName()))
                    .findFirst().orElse(null);
        }

        @Override
        public void save(IStyleService style) {
            register(style);
        }

        @Override
        public void remove(String[] uuids) throws NotFoundException {
            removeAll(uuids);
        }
    }

    private static class Fonts extends AbstractManager<IFontService> implements IFontManager {
        Fonts() {
            super(font -> key(font.getBean().getFamily(), font.getBean().getStyle(), font.getBean().getWeight(), font.getBean().getFileType()));
        }

        private static String key(String family, Object style, Object weight, Object fileType) {
            return family + "/" + style + "/" + weight + "/" + fileType;
        }

        @Override
        public IFontService get(String family, Constants.FONT_STYLE style, Constants.FONT_WEIGHT weight, Constants.FONT_FILE_TYPE fileType) {
            return get(key(family, style, weight, fileType));
        }

        @Override
        public void unRegister(String family, Constants.FONT_STYLE style, Constants.FONT_WEIGHT weight, Constants.FONT_FILE_TYPE fileType)
                throws NotFoundException {
            unRegister(key(family, style, weight, fileType));
        }

        @Override
        public void unRegisterByFamily(String family) {
            items.values().removeIf(font -> Objects.equals(family, font.getBean().getFamily()));
        }
    }

    private static class Textures extends AbstractManager<ITextureService> implements ITextureManager {
        Textures() {
            super(ITextureService::getId);
        }

        @Override
        public List<ITextureService> listTextures(String[] ids) {
            return Arrays.stream(ids).map(this::get).filter(Objects::nonNull).collect(Collectors.toList());
        }

        @Override
        public void add(List<ITextureService> textures) {
            textures.forEach(this::register);
        }

        @Override
        public void remove(String[] ids) throws NotFoundException {
            removeAll(ids);
        }

        @Override
        public void clearDirty(String id) {
            items.remove(id);
        }
    }
}
