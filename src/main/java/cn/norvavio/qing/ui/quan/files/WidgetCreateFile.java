/*
 * Custom view for entering a file name and picking one of three document types, tracked by
 * selectedIndex from 0 to 2. updateSelection changes the type in three steps: updateIndicator
 * highlights an icon and moves the index one step with wrap-around, animatePanels slides the two
 * input panels, and moveIndicator animates an indicator image to the new position. selectIndex
 * turns a target index into one forward or backward step. Icon clicks go to TypeIconClickListener,
 * and touches on the view go to a GestureDetector with SwipeGestureListener. The hosting screen
 * reads the result through getFileName and getFileType.
 */
package cn.norvavio.qing.ui.quan.files;

import android.content.Context;
import android.text.Selection;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvavio.qing.R;

public class WidgetCreateFile extends FrameLayout {

    /**
     * Always within 0 to 2 after updateIndicator, which wraps past either end.
     */
    int selectedIndex;

    ImageView iconFirst;
    ImageView iconSecond;
    ImageView iconThird;

    private GestureDetector gestureDetector;

    private ImageView indicatorLeft;
    private ImageView indicatorMiddle;
    private ImageView indicatorRight;

    LinearLayout panelFirst;
    EditText nameEdit;
    TextView typeText;

    LinearLayout panelSecond;
    EditText typeEdit;
    TextView typeLabel;


    public WidgetCreateFile(Context context) {
        super(context);
    }

    public WidgetCreateFile(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedIndex = 0;
        inflateViews();
    }

    public String getFileName() {
        return nameEdit.getEditableText().toString();
    }

    public String getFileType() {
        // The type is read from typeText, not from typeEdit.
        return typeText.getText().toString();
    }

    public EditText getEditText() {
        return nameEdit;
    }

    private View inflateViews() {
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout's children directly to this FrameLayout,
        // and the returned view is this view itself.
        View root = inflater.inflate(R.layout.create_file_widget_layout, this);

        iconFirst = (ImageView) root.findViewById(R.id.create_file_first_icon);
        iconSecond = (ImageView) root.findViewById(R.id.create_file_second_icon);
        iconThird = (ImageView) root.findViewById(R.id.create_file_third_icon);

        indicatorLeft = (ImageView) root.findViewById(R.id.create_file_indicator_left);
        indicatorMiddle = (ImageView) root.findViewById(R.id.create_file_indicator_middle);
        indicatorRight = (ImageView) root.findViewById(R.id.create_file_indicator_right);

        nameEdit = (EditText) root.findViewById(R.id.create_file_name);
        typeText = (TextView) root.findViewById(R.id.create_file_type_text);
        panelFirst = (LinearLayout) root.findViewById(R.id.create_file_panel_first);

        typeEdit = (EditText) root.findViewById(R.id.create_file_type_edit);
        typeLabel = (TextView) root.findViewById(R.id.create_file_type_label);
        panelSecond = (LinearLayout) root.findViewById(R.id.create_file_panel_second);

        gestureDetector = new GestureDetector(getContext(), new SwipeGestureListener(this));

        iconFirst.setOnClickListener(new TypeIconClickListener(this));
        iconSecond.setOnClickListener(new TypeIconClickListener(this));
        iconThird.setOnClickListener(new TypeIconClickListener(this));

        // Puts the cursor after any preset text in the name field.
        CharSequence chars = nameEdit.getText();
        if (chars instanceof Spannable) {
            Spannable spanText = (Spannable)chars;
            Selection.setSelection(spanText, chars.length());
        }
        return root;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch on the view goes to the detector, and its return value decides whether this
        // view consumes the event.
        return gestureDetector.onTouchEvent(event);
    }


    private void updateIndicator(boolean forward) {
        // The icon at the index that is current before the step gets its blue drawable.
        switch (selectedIndex) {
        case 0:
            iconFirst.setImageResource(R.drawable.create_file_icon_blue_doc);
            break;
        case 1:
            iconSecond.setImageResource(R.drawable.create_file_icon_blue_xls);
            break;
        case 2:
            iconThird.setImageResource(R.drawable.create_file_icon_blue_ppt);
            break;
        }

        // Wraps both ways: forward from 2 gives 0, backward from 0 gives 2.
        if (forward) {
            selectedIndex++;
            if (selectedIndex > 2) {
                selectedIndex = 0;
            }
        } else {
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = 2;
            }
        }
    }

    private void moveIndicator(boolean forward) {
        // Runs after updateIndicator has changed the index, so each case names the new index.
        // Forward to 0 means the step came from 2, so the indicator slides from right to left;
        // backward to 2 means it came from 0, so it slides from left to right.
        if (forward) {
            switch (selectedIndex) {
            case 0:
                slideIndicator(indicatorRight, indicatorLeft);
                break;
            case 1:
                slideIndicator(indicatorLeft, indicatorMiddle);
                break;
            case 2:
                slideIndicator(indicatorMiddle, indicatorRight);
                break;
            }
        } else {
            switch (selectedIndex) {
            case 0:
                slideIndicator(indicatorMiddle, indicatorLeft);
                break;
            case 1:
                slideIndicator(indicatorRight, indicatorMiddle);
                break;
            case 2:
                slideIndicator(indicatorLeft, indicatorRight);
                break;
            }
        }
    }

    private void slideIndicator(ImageView src, ImageView dst) {
        // Only X moves, by the gap between the two views' left edges; for example, left edges at
        // 40 and 200 give a 160-pixel shift.
        Animation translate = new TranslateAnimation(0, dst.getLeft() - src.getLeft(),
                0, 0);
        translate.setDuration(300);
        translate.setAnimationListener(new SlideAnimationListener(this, true, src, dst));
        src.startAnimation(translate);
    }

    private void animatePanels(boolean forward) {
        Animation animFirst, animSecond;
        if (forward) {
            animFirst = AnimationUtils.loadAnimation(getContext(), R.anim.create_file_slide_out);
            animSecond = AnimationUtils.loadAnimation(getContext(), R.anim.create_file_slide_in);
        } else {
            animFirst = AnimationUtils.loadAnimation(getContext(), R.anim.create_file_slide_out_reverse);
            animSecond = AnimationUtils.loadAnimation(getContext(), R.anim.create_file_slide_in_reverse);
        }
        // Only the outgoing panel's animation gets a listener; the incoming one runs without one.
        animFirst.setAnimationListener(new SlideAnimationListener(this, false, null, null));
        panelFirst.startAnimation(animFirst);
        panelSecond.startAnimation(animSecond);
    }

    // Steps one position towards the target, wrapping around between the first and the last type
    private void selectIndex(int index) {
        // Example: from 0 with target 2 it steps backward, which wraps straight to 2, while target
        // 1 steps forward; an equal target does nothing, and each call moves at most one step.
        if (selectedIndex < index) {
            if (selectedIndex == 0 && index == 2) {
                updateSelection(false);
            } else {
                updateSelection(true);
            }
        } else if (selectedIndex > index) {
            if (selectedIndex == 2 && index == 0) {
                updateSelection(true);
            } else {
                updateSelection(false);
            }
        }
    }

    final void updateSelection(boolean forward) {
        // Order matters: updateIndicator changes selectedIndex before moveIndicator runs, and
        // moveIndicator chooses its source and destination from that new value.
        updateIndicator(forward);
        animatePanels(forward);
        moveIndicator(forward);
    }
}
