package com.britelio.ldma.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.britelio.ldma.R;

/**
 * An input row: the leftDrawable icon, the field etEdittext (android:hint and android:inputType
 * of the layout go to it) and, with showArrow, a drop-down arrow ivArrow.
 */
public class EditTextWithLeftdrawableCenter extends LinearLayout {

    public EditText etEdittext;
    public ImageView ivArrow;

    public EditTextWithLeftdrawableCenter(Context context) {
        this(context, null);
    }

    public EditTextWithLeftdrawableCenter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.edittext_with_left_drawable_center, this, true);
        etEdittext = (EditText) findViewById(R.id.et_edittext);
        ivArrow = (ImageView) findViewById(R.id.iv_arrow);
        // Rows on one screen share the inner ids, so their saved texts would overwrite each other.
        etEdittext.setSaveEnabled(false);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditTextWithLeftdrawableCenter);
        ((ImageView) findViewById(R.id.iv_left_drawable)).setImageDrawable(
                a.getDrawable(R.styleable.EditTextWithLeftdrawableCenter_leftDrawable));
        etEdittext.setHint(a.getText(R.styleable.EditTextWithLeftdrawableCenter_android_hint));
        etEdittext.setInputType(a.getInt(R.styleable.EditTextWithLeftdrawableCenter_android_inputType,
                InputType.TYPE_CLASS_TEXT));
        ivArrow.setVisibility(a.getBoolean(R.styleable.EditTextWithLeftdrawableCenter_showArrow, false)
                ? VISIBLE : GONE);
        a.recycle();
    }
}
