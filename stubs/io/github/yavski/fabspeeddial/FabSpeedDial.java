/*
 * Stand-in for io.github.yavski's FabSpeedDial (the library is not served): a floating "+" button
 * that, when tapped, offers the items of the menu given by app:fabMenu as a column of buttons above
 * it; tapping one reports it to the MenuListener and closes the menu.
 */
package io.github.yavski.fabspeeddial;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.view.SupportMenuInflater;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.internal.NavigationMenu;

public class FabSpeedDial extends LinearLayout {

    /** Hears the speed dial's menu being prepared, used and closed. */
    public interface MenuListener {
        /** Called with the freshly inflated menu before it is shown; return true to show it. */
        boolean onPrepareMenu(NavigationMenu navigationMenu);

        /** Called when one of the menu's items is tapped. */
        boolean onMenuItemSelected(MenuItem menuItem);

        /** Called when the menu closes. */
        void onMenuClosed();
    }

    private final int menuRes;
    private final LinearLayout itemsLayout;
    private final FloatingActionButton mainButton;
    private MenuListener menuListener;
    private boolean menuOpen;

    public FabSpeedDial(Context context) {
        this(context, null);
    }

    public FabSpeedDial(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FabSpeedDial);
        // Only app:fabMenu is read: the library's other attributes, such as fabGravity and
        // fabDrawable, are ignored, and the button always shows the platform's plus icon.
        menuRes = a.getResourceId(R.styleable.FabSpeedDial_fabMenu, 0);
        a.recycle();

        setOrientation(VERTICAL);
        setGravity(Gravity.END);

        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(VERTICAL);
        itemsLayout.setGravity(Gravity.END);
        itemsLayout.setVisibility(GONE);
        addView(itemsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mainButton = new FloatingActionButton(context);
        mainButton.setImageResource(android.R.drawable.ic_input_add);
        mainButton.setContentDescription("+");
        mainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuOpen) {
                    closeMenu();
                } else {
                    openMenu();
                }
            }
        });
        addView(mainButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    private void openMenu() {
        NavigationMenu navigationMenu = new NavigationMenu(getContext());
        new SupportMenuInflater(getContext()).inflate(menuRes, navigationMenu);
        if (menuListener != null && !menuListener.onPrepareMenu(navigationMenu)) {
            return;
        }

        itemsLayout.removeAllViews();
        for (int i = 0; i < navigationMenu.size(); i++) {
            final MenuItem item = navigationMenu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            // Each visible item becomes a plain Button with its title, where the library shows a
            // mini floating button with the item's icon and a title card.
            Button itemButton = new Button(getContext());
            itemButton.setText(item.getTitle());
            itemButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuListener != null) {
                        menuListener.onMenuItemSelected(item);
                    }
                    closeMenu();
                }
            });
            itemsLayout.addView(itemButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        // Appears and hides at once, without the library's animations or its touch guard that
        // closes the menu on an outside tap.
        itemsLayout.setVisibility(VISIBLE);
        menuOpen = true;
    }

    private void closeMenu() {
        itemsLayout.setVisibility(GONE);
        itemsLayout.removeAllViews();
        menuOpen = false;
        if (menuListener != null) {
            menuListener.onMenuClosed();
        }
    }
}
