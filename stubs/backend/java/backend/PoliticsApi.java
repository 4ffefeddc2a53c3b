// Stands in for the app's backend server: the politics module (zx02fppxwwz_mttai), the home page setting of the
// politics tab. Data files: data/zx02fppxwwz_mttai/*.
package backend;

public class PoliticsApi {

    static void register() {
        Backend.route("/zx02fppxwwz_mttai/Configmobile/get", PoliticsApi::configMobile);
    }

    /**
     * The home page setting of data/zx02fppxwwz_mttai/config.json: {index_style} ("1" the URL page,
     * "2" the voice anchors and carousel page).
     */
    static Object configMobile(Req req) {
        return Json.ok(Backend.store.data("zx02fppxwwz_mttai/config.json"));
    }
}
