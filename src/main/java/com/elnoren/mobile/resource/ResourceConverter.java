package com.elnoren.mobile.resource;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

/**
 * Converts between a home Resource and the model its content holds as JSON.
 * <p>
 * The cataid names the kind: "100000017" a folder (FolderInfo), "100000001" a course (Course),
 * "100000002" a class (Clazz). Other cataids are subscriptions: an app (AppInfo, keyed by aid) or
 * a channel (RssChannelInfo, keyed by uuid); which one is told by the content's own key field.
 */
public class ResourceConverter {

    public static final String CATA_FOLDER = "100000017";
    public static final String CATA_COURSE = "100000001";
    public static final String CATA_CLAZZ = "100000002";

    /**
     * Parses the resource's content into its model; null when the content is empty or unreadable.
     */
    public static Object parseContent(Resource resource) {
        if (resource == null || StringUtils3.isEmpty(resource.getContent())) {
            return null;
        }
        String content = resource.getContent();
        String cataid = resource.getCataid();
        try {
            if (StringUtils3.isEqual(cataid, CATA_FOLDER)) {
                return GsonHelper.getInstance().fromJson(content, FolderInfo.class);
            } else if (StringUtils3.isEqual(cataid, CATA_COURSE)) {
                return GsonHelper.getInstance().fromJson(content, Course.class);
            } else if (StringUtils3.isEqual(cataid, CATA_CLAZZ)) {
                return GsonHelper.getInstance().fromJson(content, Clazz.class);
            }
            JSONObject json = new JSONObject(content);
            if (json.has("aid")) {
                return GsonHelper.getInstance().fromJson(content, AppInfo.class);
            } else if (json.has("uuid")) {
                return GsonHelper.getInstance().fromJson(content, RssChannelInfo.class);
            } else if (json.has("cataId")) {
                return GsonHelper.getInstance().fromJson(content, RssCataInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The folder a folder resource describes; null for any other resource.
     */
    public static FolderInfo toFolderInfo(Resource resource) {
        if (resource == null) {
            return null;
        }
        Object contents = resource.getContents();
        if (contents instanceof FolderInfo) {
            return (FolderInfo) contents;
        }
        return null;
    }

    public static Folder toFolder(Resource resource) {
        Folder folder = new Folder();
        folder.setResource(resource);
        folder.setFolderInfo(toFolderInfo(resource));
        return folder;
    }

    /**
     * The subscription model of a resource as its DAO stores it: AppInfo for apps,
     * RssCollectionsInfo for channels; owner and unit come from the resource.
     */
    public static Object toModel(Resource resource) {
        Object contents = resource.getContents();
        if (contents instanceof AppInfo) {
            AppInfo app = (AppInfo) contents;
            app.setOwner(resource.getOwner());
            app.setUnitId(resource.getUnitId());
            return app;
        } else if (contents instanceof RssChannelInfo) {
            RssChannelInfo channel = (RssChannelInfo) contents;
            RssCollectionsInfo info = new RssCollectionsInfo();
            info.setSiteId(channel.getUuid());
            info.setSiteName(channel.getChannel());
            info.setCateId(channel.getCataId());
            info.setCateName(channel.getCataName());
            info.setLogoUrl(channel.getLogoUrl());
            info.setCover(channel.getImgUrl());
            info.setResourceType(channel.getResourceType());
            info.setAudioEpisode(channel.getEpisode());
            info.setMsg(channel.getMsg());
            info.setOrder(channel.getSorder());
            info.setOwner(resource.getOwner());
            info.setUnitId(resource.getUnitId());
            return info;
        }
        return contents;
    }

    /**
     * A resource for a subscription of the given user; null for a kind that is not a home resource.
     */
    public static Resource toResource(IResourceInfo info, UserInfo user) {
        if (info == null || user == null) {
            return null;
        }
        Resource resource = new Resource();
        if (info instanceof AppInfo) {
            AppInfo app = (AppInfo) info;
            resource.setCataid(app.getCataId());
            resource.setKey(app.getAid());
        } else if (info instanceof RssChannelInfo) {
            RssChannelInfo channel = (RssChannelInfo) info;
            resource.setCataid(channel.getCataId());
            resource.setCataName(channel.getCataName());
            resource.setKey(channel.getUuid());
        } else if (info instanceof RssCataInfo) {
            RssCataInfo cata = (RssCataInfo) info;
            resource.setCataid(cata.getCataId());
            resource.setKey(cata.getCataId());
        } else {
            return null;
        }
        resource.setContent(GsonHelper.getInstance().toJson(info));
        resource.setOwner(user.getId());
        resource.setUnitId(user.getUnitId());
        return resource;
    }

    /**
     * The folder resource of a folder: keyed by its cfid, placed in its parent folder.
     */
    public static Resource toResource(FolderInfo folderInfo) {
        Resource resource = new Resource();
        resource.setCataid(CATA_FOLDER);
        resource.setKey(String.valueOf(folderInfo.getCfid()));
        resource.setContent(GsonHelper.getInstance().toJson(folderInfo));
        resource.setOwner(folderInfo.getUid());
        resource.setUnitId(folderInfo.getUnitId());
        resource.setCfid(folderInfo.getPid());
        return resource;
    }

    /**
     * The name a list shows for a resource: that of its folder, app, channel, course or class,
     * else its category name.
     */
    public static String nameOf(Resource resource) {
        Object contents = resource.getContents();
        if (contents instanceof FolderInfo) {
            return ((FolderInfo) contents).getFolderName();
        } else if (contents instanceof AppInfo) {
            return ((AppInfo) contents).getName();
        } else if (contents instanceof RssChannelInfo) {
            return ((RssChannelInfo) contents).getChannel();
        } else if (contents instanceof Course) {
            return ((Course) contents).name;
        } else if (contents instanceof Clazz) {
            return ((Clazz) contents).name;
        }
        return resource.getCataName();
    }
}
