// Stands in for the camera view of JCamera (com.cjt2325.cameralibrary, a device camera library;
// kept in the burst module's own package): plain, it drives no camera. It shows that no camera is
// at hand and a button that leaves, as the view's left button does; no photo or video is taken.
package hlhj.fhp.burst.camera;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import hlhj.fhp.burst.camera.listener.ClickListener;
import hlhj.fhp.burst.camera.listener.ErrorListener;
import hlhj.fhp.burst.camera.listener.JCameraListener;

public class JCameraView extends FrameLayout {

    private ClickListener leftClickListener;

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        TextView back = new TextView(context);
        back.setText("无可用相机，返回");
        back.setTextColor(Color.WHITE);
        back.setPadding(40, 40, 40, 40);
        back.setOnClickListener(v -> {
            if (leftClickListener != null) leftClickListener.onClick();
        });
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setSaveVideoPath(String path) {
    }

    public void setMediaQuality(int quality) {
    }

    public void setErrorLisenter(ErrorListener errorListener) {
    }

    public void setJCameraLisenter(JCameraListener listener) {
    }

    public void setLeftClickListener(ClickListener listener) {
        leftClickListener = listener;
    }

    public void setRightClickListener(ClickListener listener) {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
