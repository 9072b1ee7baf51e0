/*
 * Builds one row of a settings screen from a layout resource: a title, an optional left icon and a
 * right-hand area whose child views are shown or hidden according to a type read from XML
 * attributes. The child views are looked up first, and the attributes are then applied to them
 * once, at construction. Clicks on the row and on its check box are both forwarded to the shared
 * SettingEventDispatcher, each with its own event code and payload.
 */
package in.mivanix.shortvideo.commonui.widget.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.mivanix.shortvideo.commonui.R;
import in.mivanix.shortvideo.commonui.widget.settings.event.SettingEventDispatcher;

/**
 * The type constants are only compared in a switch and never combined, so mode always holds
 * exactly one of them.
 */
public class SettingItemView extends LinearLayout implements View.OnClickListener {
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_CHECKBOX = 2;
    private static final int TYPE_VERSION_NEW = 4;
    private static final int TYPE_MID_TV = 8;
    private static final int TYPE_VER_ORDER = 16;
    private static final int TYPE_SUBTITLE = 32;

    // divider_position attribute values
    private static final int TYPE_TOP = 1;
    private static final int TYPE_BOTTOM = 2;

    private ImageView icon;
    private TextView content;
    private LinearLayout rightMidContent;
    private ImageView redPoint;
    public CheckBox checkBox;
    private View versionUpdate;
    private TextView versionText;
    private View versionNew;
    private Button orderButton;
    private Drawable iconDrawable;
    private String title;
    // maps the "type" attribute index to the internal mode
    private static final int[] typeValues = new int[]{
            TYPE_NORMAL,
            TYPE_CHECKBOX,
            TYPE_VERSION_NEW,
            TYPE_MID_TV,
            TYPE_VER_ORDER,
            TYPE_SUBTITLE };
    private TextView subTitle;
    private View rightIcon;
    /**
     * Stays TYPE_NORMAL when the type attribute is absent or 0.
     */
    private int mode = TYPE_NORMAL;

    /**
     * initViews must run before applyAttributes, because the attributes are written into the views
     * it finds. The divider is also added only after inflation, so index 0 places it above the
     * row. The white background is set last and so replaces any background taken from attrs.
     */
    public SettingItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);
        initViews();
        applyAttributes(context, attrs);
        setBackgroundColor(getResources().getColor(android.R.color.white));
    }

    public SettingItemView(Context context) {
        this(context, null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews() {

        setGravity(Gravity.CENTER_VERTICAL);
        // Inflating with this as the root attaches the layout's children directly into this
        // vertical LinearLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.view_setting_item, this);
        icon = (ImageView) findViewById(R.id.view_setting_item_icon);
        content = (TextView) findViewById(R.id.view_setting_item_content);
        rightMidContent = (LinearLayout) findViewById(R.id.view_setting_item_right_mid_content);
        redPoint = (ImageView) findViewById(R.id.view_setting_item_red_point);
        checkBox = (CheckBox) findViewById(R.id.view_setting_item_right_chechbox);
        orderButton = ((Button) findViewById(R.id.view_setting_item_order));
        versionUpdate=findViewById(R.id.view_setting_item_version_update);
        versionText= (TextView) findViewById(R.id.view_setting_item_version_txt);
        versionNew= findViewById(R.id.view_setting_item_version_new);
        subTitle = (TextView) findViewById(R.id.view_setting_item_txt);
        rightIcon=findViewById(R.id.view_setting_item_right_icon);
        // Android toggles a check box before it calls the click listener, so isChecked already
        // reports the new state sent with the INSTANCE event.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    SettingEventDispatcher.instance.dispatchEvent(SettingEventDispatcher.EventType.INSTANCE.getCode(),checkBox,checkBox.isChecked());
            }
        });
        setOnClickListener(this);

    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
        if (a != null) {
            int type=a.getInt(R.styleable.SettingItemView_type, 0);
            // The attribute value is used as an index into typeValues. For example, type 3 gives
            // typeValues[3], which is TYPE_MID_TV, while 0 leaves mode as TYPE_NORMAL.
            if(type != 0){
                mode = typeValues[type];
            }
            title = a.getString(R.styleable.SettingItemView_view_title);
            iconDrawable = a.getDrawable(R.styleable.SettingItemView_view_icon);
            // The divider height and left margin fall back to 0 when they are not set, and a
            // height of 0 makes addDivider add nothing.
            addDivider(a.getLayoutDimension(R.styleable.SettingItemView_divider_height, 0), a.getInt(R.styleable.SettingItemView_divider_position, 0), a.getLayoutDimension(R.styleable.SettingItemView_divider_leftmargin, 0));
            a.recycle();
        }

        // A missing title shows as empty text rather than as the layout's default text.
        content.setText(title == null ? "" : title);
        if (iconDrawable == null) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageDrawable(iconDrawable);
            icon.setVisibility(View.VISIBLE);
        }

        // Each case changes only the views it names; any view not listed keeps the visibility it
        // has in the layout.
        switch (mode) {
            case TYPE_NORMAL:
                setViewsVisible(false, checkBox);
                setViewsVisible(false, rightMidContent);
                break;
            case TYPE_CHECKBOX:
                setViewsVisible(true, checkBox);
                setViewsVisible(false,rightMidContent,rightIcon);

                break;
            case TYPE_MID_TV:
                setViewsVisible(false, checkBox, redPoint,orderButton);
                setViewsVisible(true, rightMidContent,versionUpdate);
                break;
            case TYPE_VERSION_NEW:
                setViewsVisible(false, checkBox, redPoint, versionUpdate,orderButton);
                setViewsVisible(true, rightMidContent);
                break;
            case TYPE_VER_ORDER:
                setViewsVisible(false, checkBox, orderButton,versionUpdate,redPoint);
                setViewsVisible(true, rightMidContent);
                break;
            // The subtitle takes the place of both the middle container and the right icon.
            case TYPE_SUBTITLE:
                setViewsVisible(false, checkBox, rightMidContent);
                setViewsVisible(false, rightMidContent,rightIcon);
                setViewsVisible(true, subTitle);
                break;
            default:
                setViewsVisible(false, checkBox, rightMidContent);
                break;
        }
    }

    private void addDivider(int height, int position, int leftMargin) {
        // Nothing is added if either the height or the position is 0.
        if (height == 0 || position == 0) return;
        View view = new View(getContext());
        view.setBackgroundColor(getResources().getColor(R.color.mivanix_black_bg));
        LayoutParams param = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int top = 0;
        int right = 0;
        int bottom = 0;
        view.setPadding(leftMargin, top, right, bottom);
        param.height = height;
        param.leftMargin = leftMargin;
        // In this vertical layout, TOP inserts the divider at index 0 above the inflated row and
        // BOTTOM appends it after the row. Any other position value creates the view but never
        // attaches it.
        switch (position) {
            case TYPE_TOP:
                param.gravity = Gravity.TOP;
                addView(view, 0, param);
                break;
            case TYPE_BOTTOM:
                param.gravity = Gravity.BOTTOM;
                addView(view, param);
                break;
        }
    }

    /**
     * Toggles the whole middle container along with the dot, so hiding the dot also hides
     * everything else in that container.
     */
    public void setRedPointVisibile(boolean show) {
        setViewsVisible(show, redPoint,rightMidContent);
    }

    public void setTitle(String title) {
        this.title = title;
        content.setText(title);
        content.setVisibility(View.VISIBLE);
    }

    public void setSubTile(String tile) {
        subTitle.setText(tile);
        subTitle.setVisibility(View.VISIBLE);
    }

    public String getSubTitle(){
        return subTitle.getText().toString();
    }
    /**
     * Shows the subtitle alongside the icon, because both sit on the right side of the row.
     */
    public void setRightIcon(int drawableId){
        rightIcon.setBackgroundDrawable(getContext().getResources().getDrawable(drawableId));
        rightIcon.setVisibility(View.VISIBLE);
        subTitle.setVisibility(View.VISIBLE);
    }
    public void showRightNextIcon(){
        rightIcon.setBackgroundDrawable(getContext().getResources().getDrawable(R.mipmap.next_more));
        rightIcon.setVisibility(View.VISIBLE);
        subTitle.setVisibility(View.VISIBLE);
    }
    /**
     * Null entries are skipped, and hidden views use GONE so they take up no space in the row.
     */
    private void setViewsVisible(boolean visible, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Only the row itself is registered with this listener, so the event code is the row's own id
     * and the payload is null.
     */
    @Override
    public void onClick(View view) {
        SettingEventDispatcher.instance.dispatchEvent(view.getId(),view,null);
    }

    /**
     * Calling setChecked does not trigger the check box's click listener, so no event is
     * dispatched.
     */
    public void setChecked(boolean checked){
        checkBox.setChecked(checked);
    }
}
