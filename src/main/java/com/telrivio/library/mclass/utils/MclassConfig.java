/*
 * Holds shared constants: relative server endpoint paths, a host address, string keys for user
 * fields and flags, texture size limits, and storage locations on external storage. A static block
 * picks a root directory once when the class loads, and the image and temp directory paths are
 * built from it, so they are fixed for the life of the process.
 */
package com.telrivio.library.mclass.utils;

import android.os.Environment;

import com.telrivio.library.mjj.utils.SDCardUtils;

public class MclassConfig {

	public static final String ISACDEMIC = "isacdemic";

    /**
     * HOST ends with a slash and these paths start without one, so joining the two by plain
     * concatenation gives exactly one separator.
     */
    public static final String NEW_VIDEO_CATEGORY_URL = "perfectSchool/findOneSortAndContentForTeaching";// 首页视频类目
	public static final String VIDEO_DETAILS_URL = "MovieSource/findMovie";// 视频详情页
	public static final String NEW_PAY_URL = "perfectSchool/saveTeachingUserOrder";// 支付
	public static final String VIDEO_MORE_URL = "MovieSource/findByOneSort";// 更多视频
    public static final String NEW_UPLOAD_COMMENT_URL = "perfectSchool/addReviewInfo";// 新接口上传评论
	public static final String NEW_VIDEO_BUYED_URL = "perfectSchool/findMovieBox";// 已经购买的视频
	public static final String NEW_SEARCH_VIDEO_URL = "perfectSchool/findOneSortAndContentListForTeaching";//课程分类下所有课程
    public static final String NEW_VIDEO_COMMONET_URL = "perfectSchool/findReviewInfoList";// 新接口获取视频评论



public static final String HOST = "http://api.service.example:8081/retest/";
    public static final String IMAGE_TITLE  = "妙镜体验";

   public static final String APP_ID = "YOUR_APP_ID";


    public static final int MAX_TEXTURE_WIDTH = 720;
    public static final int MAX_TEXTURE_HEIGHT = 720;
    
    public static final String USER_NAME = "userName";
    public static final String USER_USERID = "userUsreid";
    public static final String USER_PHOTO = "userPhoto";
    public static final String USER_LONGITUDE="userLongitude";
    public static final String USER_LATITUDE="userLatitude";
    public static final String USER_ISLOGIN="userIslogin";
    public static final String USER_ROLE = "userRole";
    public static final String USER_GROUPCODE = "userGroupCode";
    public static final String USER_ISBIGPHOTO = "isBigPicMode";    //是否大图模式


 	public static final String ROOT_PATH_IN_SDCARD = ".dbn/";
    /**
     * Not final, but it is assigned only by the static block below. It always ends with a slash,
     * so subpaths can be appended directly; for example, the storage directory /storage/emulated/0
     * gives /storage/emulated/0/.dbn/.
     */
    public static String ROOT_PATH;
    static {
        boolean isExist = SDCardUtils.isSDCardEnable();
        if (isExist) {
            // A null storage directory falls back to the fixed /sdcard/ prefix, the same path that
            // is used when the card check fails.
            if (Environment.getExternalStorageDirectory()==null) {
                ROOT_PATH = "/sdcard/"+ROOT_PATH_IN_SDCARD;
            } else if (Environment.getExternalStorageDirectory().getAbsolutePath().endsWith("/")) {
                ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+ROOT_PATH_IN_SDCARD;
            } else {
                ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+ROOT_PATH_IN_SDCARD;
            }
        } else {
            ROOT_PATH = "/sdcard/"+ROOT_PATH_IN_SDCARD;
        }
    }
	
    public static final String HAIR_ASSET_PATH = "hair_asset";
    /**
     * Java runs static initializers in textual order, so these must stay below the static block or
     * ROOT_PATH would still be null here.
     */
    public static final String IMAGE_PATH = ROOT_PATH + "magic_images/";
    public static final String CACHED_IMAGE_PATH = ROOT_PATH + ".magic_hair/";
    public static final String PUBLISH_TEMP_PATH = ROOT_PATH + "magichair_temp_dir/";
    
	public static final String isCameraCallback = "isCameraCallback"; 

    public static final String forUpload = "forUpload";
    public static final String formjj = "formjj";
    public static final String single = "single";
    public static final String ISHAIRS = "isHairs";


}
