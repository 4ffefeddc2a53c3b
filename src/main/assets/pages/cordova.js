// The page side of the Cordova bridge: cordova.exec sends a call to the native plugin
// through window._cordovaNative; the app answers with cordova.callbackFromNative.
(function () {
    var callbacks = {};
    var nextId = 1;
    window.cordova = {
        exec: function (success, fail, service, action, args) {
            var callbackId = service + nextId++;
            callbacks[callbackId] = {success: success, fail: fail};
            window._cordovaNative.exec(service, action, callbackId, JSON.stringify(args || []));
        },
        callbackFromNative: function (callbackId, isSuccess, status, message, keepCallback) {
            var callback = callbacks[callbackId];
            if (!callback) {
                return;
            }
            var f = isSuccess ? callback.success : callback.fail;
            if (typeof f === 'function') {
                f(message);
            }
            if (!keepCallback) {
                delete callbacks[callbackId];
            }
        }
    };
    document.addEventListener('DOMContentLoaded', function () {
        var event = document.createEvent('Events');
        event.initEvent('deviceready', false, false);
        document.dispatchEvent(event);
    });
})();
