// Library replacement for Matisse (com.zhihu.matisse), not the library itself: the thumbnail loader
// type (the system picker draws its own thumbnails).
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
