/*
 * Holds endpoint paths that are appended to PUBLICK_URL, plus shared mutable state: the base URL
 * and the last known coordinates.
 */
package hlhj.fhp.burst

import com.pelnelix.ventures.config.TMServerConfig

/**
 * PUBLICK_URL starts as TMServerConfig.BASE_URL until BurstUtil.setBase replaces it. Lat and Long
 * stay null until some caller assigns them.
 */
object Contents {

    //上传一张图片
    val UPLOAD = "/hlhjburst/api/upload"
    //上传资讯
    val PUB_STORY = "/hlhjburst/api/report"
    //列表请求
    val LIST = "/hlhjburst/api/report_list"
    //发表评论
    val COMMENT = "/hlhjburst/api/public_comment"
    //我的爆料
    val MYBUrst = "/hlhjburst/api/my_report"
    //爆料详情
    val DETAIL = "/hlhjburst/api/comment_detail"
    //获取七牛上传的token
    val QNVIDEO = "/hlhjburst/api/qiniu"
    //点赞取消点赞
    val DIANZAN = "/hlhjburst/api/laud"
    //Url
    var PUBLICK_URL = TMServerConfig.BASE_URL
    //Url
    var UPLOAD_FILE = "/api/Upload/fileUpload"
    //位置信息
    var loctionUrl = "http://api.map.baidu.com/geocoder"
    //纬度
    var Lat: Double? = null
    //经度
    var Long: Double? = null
}
