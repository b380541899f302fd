// Stands in for Matisse's com.zhihu.matisse.engine.ImageEngine (not served); the replacement
// uses the system's picker and loads no thumbnails, so it calls no member.
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
