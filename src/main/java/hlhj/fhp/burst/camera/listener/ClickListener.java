package hlhj.fhp.burst.camera.listener;

/** A button of the camera view was tapped. */
public interface ClickListener {
    void onClick();
}
