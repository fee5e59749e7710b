// Library replacement for Matisse (com.zhihu.matisse), not the library itself: picks media with the
// system picker (ACTION_GET_CONTENT) and reads the picked Uris from the result.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zhihu.matisse.engine.ImageEngine;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class Matisse {
    private final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public Selection choose(Set<MimeType> types) {
        // Only the set's first type is used; Matisse itself accepts every type in the set.
        return new Selection(types.iterator().next().type);
    }

    /** The Uri the picker returned (the app picks one). */
    public static List<Uri> obtainResult(Intent data) {
        return Collections.singletonList(data.getData());
    }

    public class Selection {
        private final String type;

        Selection(String type) {
            this.type = type;
        }

        public Selection countable(boolean b) {
            return this;
        }

        /**
         * n is ignored here: the system picker returns one item, not up to n.
         */
        public Selection maxSelectable(int n) {
            return this;
        }

        public Selection restrictOrientation(int orientation) {
            return this;
        }

        public Selection thumbnailScale(float scale) {
            return this;
        }

        public Selection imageEngine(ImageEngine engine) {
            return this;
        }

        public Selection showPreview(boolean b) {
            return this;
        }

        public void forResult(int requestCode) {
            activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType(type).addCategory(Intent.CATEGORY_OPENABLE), requestCode);
        }
    }
}
