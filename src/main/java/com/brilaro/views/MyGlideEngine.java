package com.brilaro.views;

import com.zhihu.matisse.engine.ImageEngine;

/**
 * The image engine handed to the Matisse picker. The picker used here is the system's, which
 * loads its own thumbnails, so there is nothing to implement.
 */
public class MyGlideEngine implements ImageEngine {
}
