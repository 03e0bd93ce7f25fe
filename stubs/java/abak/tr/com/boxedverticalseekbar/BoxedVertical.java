// Stand-in for BoxedVertical (the boxedverticalseekbar library, not served here): a plain View that a layout
// can hold; the app only shows, hides and animates it. Not the real library.
package abak.tr.com.boxedverticalseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BoxedVertical extends View {

    public BoxedVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
