package hlhj.fhp.burst

import com.google.gson.JsonParser
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import hlhj.fhp.burst.camera.util.LogUtil

/**
 * The geocoder's answer to BurstUtil.getCity: logs the address it names. A failed request, or an
 * answer that is not the geocoder's JSON, is only logged.
 */
class CityCallback : StringCallback() {
    override fun onSuccess(response: Response<String>?) {
        try {
            val result = JsonParser.parseString(response?.body()).asJsonObject.getAsJsonObject("result")
            LogUtil.i("location", result.get("formatted_address").asString)
        } catch (e: Exception) {
            LogUtil.e("location", "no address: " + e)
        }
    }
}
