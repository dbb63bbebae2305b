/*
 * Shows a row of five effect tabs. Selecting one restyles every tab and asks the shared router to
 * show the child fragment whose tag matches that tab. The tab constants 0 to 4 index the parallel
 * arrays of layouts, icons and tag names, so all four arrays must keep the same order and length.
 * The flicker tab is selected once the activity is created and again whenever the colour-block
 * broadcast arrives, and clicks select the tab whose layout was pressed. Hide and show events go
 * on to the current tab's child, and back switches to the control screen.
 */
package com.brasanex.app.fragment;

import android.support.v4.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanex.application.R;
import com.brasanex.config.AppConfig;

public class EffectFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Positions into tabLayouts, defaultIcons, pressedIcons and tagNames; changing one value means
     * reordering all four arrays to match.
     */
    private final int tabFlicker = 0;
    private final int tabPulsation = 1;
    private final int tabRainbow = 2;
    private final int tabSpectrum = 3;
    private final int tabBougie = 4;

    /**
     * Read by onHiddenChanged to find the child to forward to; only selectTab changes it.
     */
    private int selectedTab = tabFlicker;
    private LinearLayout[] tabLayouts = new LinearLayout[5];
    private TextView effectTitle;

    private int[] defaultIcons = new int[]{R.drawable.third_icon_flicker_default, R.drawable.third_icon_pulsation_default, R.drawable.third_icon_rainbow_default,
            R.drawable.third_icon_gradient_default, R.drawable.third_icon_bougie_default};
    private int[] pressedIcons = new int[]{R.drawable.third_icon_flicker_pressed, R.drawable.third_icon_pulsation_pressed, R.drawable.third_icon_rainbow_pressed,
            R.drawable.third_icon_gradient_pressed, R.drawable.third_icon_bougie_pressed};
    /**
     * Child fragment tags passed to the router; the spectrum tab maps to the gradient tag.
     */
    private String[] tagNames = new String[]{"tag.effect.flicker", "tag.effect.pulsation", "tag.effect.rainbow",
            "tag.effect.gradient", "tag.effect.bougie"};

    /**
     * Must run before selectTab, which reads every slot of tabLayouts as well as effectTitle.
     */
    private void initViews(View root) {
        setupViews(root, R.string.title_effect, false, true);
        tabLayouts[tabFlicker] = (LinearLayout) root.findViewById(R.id.layout_flicker);
        tabLayouts[tabFlicker].setOnClickListener(this);
        tabLayouts[tabPulsation] = (LinearLayout) root.findViewById(R.id.layout_pulsation);
        tabLayouts[tabPulsation].setOnClickListener(this);
        tabLayouts[tabRainbow] = (LinearLayout) root.findViewById(R.id.layout_rainbow);
        tabLayouts[tabRainbow].setOnClickListener(this);
        tabLayouts[tabSpectrum] = (LinearLayout) root.findViewById(R.id.layout_spectrum);
        tabLayouts[tabSpectrum].setOnClickListener(this);
        tabLayouts[tabBougie] = (LinearLayout) root.findViewById(R.id.layout_bougie);
        tabLayouts[tabBougie].setOnClickListener(this);
        effectTitle = (TextView) root.findViewById(R.id.text_flicker);
    }

    /**
     * Walks every child of every tab layout. Image children get the pressed or default icon and
     * text children get the selected or default colour, so only the chosen tab looks selected. The
     * title changes only while handling the selected tab's image. In smart box mode it is always
     * the fantasy title; otherwise it is the flicker title for every tab.
     */
    private void selectTab(int tab) {
        for (int index = 0; index < tabLayouts.length; index++) {
            for (int j = 0; j < tabLayouts[index].getChildCount(); j++) {
                View view = tabLayouts[index].getChildAt(j);
                if (view instanceof ImageView) {
                    if (index == tab) {
                        // Smart box mode replaces only the flicker tab's selected icon; the other
                        // tabs still use pressedIcons.
                        if(AppConfig.smartBoxMode && tab==tabFlicker){
                            ((ImageView) view).setBackgroundResource(R.drawable.third_icon_flicker_default_smart_box3);
                            effectTitle.setText(R.string.text_title_fantasy);
                        }else{
                            ((ImageView) view).setBackgroundResource(pressedIcons[index]);
                            effectTitle.setText(AppConfig.smartBoxMode ? R.string.text_title_fantasy : R.string.text_title_flicker);
                        }

                    } else {
                        ((ImageView) view).setBackgroundResource(defaultIcons[index]);
                    }
                }
                if (view instanceof TextView) {
                    if (index == tab) {
                        ((TextView) view).setTextColor(getResources().getColor(R.color.color_tab_title_selected));
                    } else {
                        ((TextView) view).setTextColor(getResources().getColor(R.color.color_tab_title_defalut));
                    }
                }
            }
        }
        selectedTab = tab;
        // Navigation runs even when tab equals the current selection, so a repeated click or
        // broadcast asks for the same child again.
        router.navigateChild(tagNames[tab], 1, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.third_fragment_effect, container, false);
        initViews(root);
        // Registered here and unregistered in onDestroyView(), so the pair must stay matched or the receiver
        // leaks or the unregister throws.
        getActivity().registerReceiver(visibleReceiver, new IntentFilter("COLOR_BLOCK_VISIBLE_ACTION"));
        return root;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Forwards only to the child of the selected tab, found by its tag; nothing happens if the
        // router has no fragment under that tag.
        Fragment currentFragment = router.findFragment(tagNames[selectedTab]);
        if (null != currentFragment) {
            currentFragment.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By this point initViews has filled tabLayouts and effectTitle in onCreateView, so the
        // first selection can restyle them.
        selectTab(tabFlicker);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(visibleReceiver);
    }

    @Override
    public void onClick(View v) {
        int tab;
        switch (v.getId()) {
            case R.id.layout_flicker:
                tab = tabFlicker;
                break;
            case R.id.layout_pulsation:
                tab = tabPulsation;
                break;
            case R.id.layout_rainbow:
                tab = tabRainbow;
                break;
            case R.id.layout_spectrum:
                tab = tabSpectrum;
                break;
            case R.id.layout_bougie:
                tab = tabBougie;
                break;
            default:
                // Any view id other than the five tab layouts is ignored.
                return;
        }
        selectTab(tab);
    }

    @Override
    protected boolean onBackPressed() {
        // Goes to the control screen and returns true whichever tab is selected.
        router.switchTo("tag.control", 1, false);
        return true;
    }

    /**
     * Created with the fragment, so it already exists when onCreateView registers it; each
     * matching broadcast resets the selection to flicker.
     */
    private BroadcastReceiver visibleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("COLOR_BLOCK_VISIBLE_ACTION".equals(action)) {
                selectTab(tabFlicker);
            }
        }
    };
}
