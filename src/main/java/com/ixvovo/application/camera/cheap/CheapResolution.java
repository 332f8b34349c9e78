package com.ixvovo.application.camera.cheap;

import java.util.List;

/**
 * Answer of the camera's get_properties.cgi (json=1), read by Gson. camera lists the sizes the
 * camera can stream, each as [width, height].
 */
public class CheapResolution {
    private List<List<Integer>> camera;

    public List<List<Integer>> getCamera() {
        return camera;
    }
}
