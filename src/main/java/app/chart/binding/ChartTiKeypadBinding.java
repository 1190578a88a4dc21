/*
 * Binds the inflated keypad layout to typed references, one field per required child: three
 * horizontal and three vertical guidelines, a back image, the buttons keyboard0 to keyboard9 and
 * keyboard00, a back frame and a search button. inflate builds the view tree and hands its root to
 * bind. bind looks up every child by id in a fixed order and calls the private constructor only
 * when all twenty are found. A missing child stops the lookup and raises an exception naming that
 * id, so a caller never receives a partly filled binding.
 */
package app.chart.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import app.privotro.LayoutRes;
import app.privotro.ViewIdRes;

public final class ChartTiKeypadBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Guideline hGuideline0;

    @NonNull
    public final Guideline hGuideline1;

    @NonNull
    public final Guideline hGuideline2;

    @NonNull
    public final AppCompatImageView ivBack;

    @NonNull
    public final AppCompatButton keyboard0;

    @NonNull
    public final AppCompatButton keyboard00;

    @NonNull
    public final AppCompatButton keyboard1;

    @NonNull
    public final AppCompatButton keyboard2;

    @NonNull
    public final AppCompatButton keyboard3;

    @NonNull
    public final AppCompatButton keyboard4;

    @NonNull
    public final AppCompatButton keyboard5;

    @NonNull
    public final AppCompatButton keyboard6;

    @NonNull
    public final AppCompatButton keyboard7;

    @NonNull
    public final AppCompatButton keyboard8;

    @NonNull
    public final AppCompatButton keyboard9;

    @NonNull
    public final FrameLayout keyboardBack;

    @NonNull
    public final AppCompatButton keyboardSearch;

    @NonNull
    public final Guideline vGuideline0;

    @NonNull
    public final Guideline vGuideline1;

    @NonNull
    public final Guideline vGuideline2;

    /**
     * Only bind calls this, after every child has been found, so each stored reference is
     * non-null.
     */
    private ChartTiKeypadBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline hGuideline0,
            @NonNull Guideline hGuideline1, @NonNull Guideline hGuideline2,
            @NonNull AppCompatImageView ivBack, @NonNull AppCompatButton keyboard0,
            @NonNull AppCompatButton keyboard00, @NonNull AppCompatButton keyboard1,
            @NonNull AppCompatButton keyboard2, @NonNull AppCompatButton keyboard3,
            @NonNull AppCompatButton keyboard4, @NonNull AppCompatButton keyboard5,
            @NonNull AppCompatButton keyboard6, @NonNull AppCompatButton keyboard7,
            @NonNull AppCompatButton keyboard8, @NonNull AppCompatButton keyboard9,
            @NonNull FrameLayout keyboardBack, @NonNull AppCompatButton keyboardSearch,
            @NonNull Guideline vGuideline0, @NonNull Guideline vGuideline1,
            @NonNull Guideline vGuideline2) {
        this.rootView = rootView;
        this.hGuideline0 = hGuideline0;
        this.hGuideline1 = hGuideline1;
        this.hGuideline2 = hGuideline2;
        this.ivBack = ivBack;
        this.keyboard0 = keyboard0;
        this.keyboard00 = keyboard00;
        this.keyboard1 = keyboard1;
        this.keyboard2 = keyboard2;
        this.keyboard3 = keyboard3;
        this.keyboard4 = keyboard4;
        this.keyboard5 = keyboard5;
        this.keyboard6 = keyboard6;
        this.keyboard7 = keyboard7;
        this.keyboard8 = keyboard8;
        this.keyboard9 = keyboard9;
        this.keyboardBack = keyboardBack;
        this.keyboardSearch = keyboardSearch;
        this.vGuideline0 = vGuideline0;
        this.vGuideline1 = vGuideline1;
        this.vGuideline2 = vGuideline2;
    }

    /**
     * The inflater is always told not to attach, so it returns the layout root rather than the
     * parent. The root is added to parent by hand only when attachToParent is true, and in that
     * case parent must be non-null because addView is called on it. A missing child makes inflate
     * fail the same way bind does.
     */
    @NonNull
    public static ChartTiKeypadBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent still lets the inflater build layout params for the root from it, even
        // though nothing is attached here.
        View root = inflater.inflate(LayoutRes.layout_chart_ti_configuration_keypad, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each child is found with ViewBindings.findChildViewById, which searches below rootView and
     * not rootView itself. The checks run in declaration order: horizontal guidelines, back image,
     * number buttons, back frame, search button, vertical guidelines.
     */
    @NonNull
    public static ChartTiKeypadBinding bind(@NonNull View rootView) {
        // id is declared outside the block and always holds the id of the lookup in progress, so
        // after a break it names the view that was not found.
        int id;
        // Any failed lookup breaks out of this labelled block to the error path below; the block
        // itself ends in a return, so the error path runs only after a break.
        missingId: {
            id = ViewIdRes.h_guideline_0;
            Guideline hGuideline0 = ViewBindings.findChildViewById(rootView, id);
            if (hGuideline0 == null) {
                break missingId;
            }

            id = ViewIdRes.h_guideline_1;
            Guideline hGuideline1 = ViewBindings.findChildViewById(rootView, id);
            if (hGuideline1 == null) {
                break missingId;
            }

            id = ViewIdRes.h_guideline_2;
            Guideline hGuideline2 = ViewBindings.findChildViewById(rootView, id);
            if (hGuideline2 == null) {
                break missingId;
            }

            id = ViewIdRes.iv_back;
            AppCompatImageView ivBack = ViewBindings.findChildViewById(rootView, id);
            if (ivBack == null) {
                break missingId;
            }

            id = ViewIdRes.keyboard_0;
            AppCompatButton keyboard0 = ViewBindings.findChildViewById(rootView, id);
            if (keyboard0 == null) {
                break missingId;
            }

            id = ViewIdRes.keyboard_00;
            AppCompatButton keyboard00 = ViewBindings.findChildViewById(rootView, id);
            if (keyboard00 == null) {
                break missingId;
            }

            id = ViewIdRes.keyboard_1;
            AppCompatButton keyboard1 = ViewBindings.findChildViewById(rootView, id);
            if (keyboard1 == null) {
                break missingId;
            }

            id = ViewIdRes.keyboard_2;
            AppCompatButton keyboard2 = ViewBindings.findChildViewById(rootView, id);
            if (keyboard2 == null) {
                break missingId;
            }

            id = ViewIdRes.keyboard_3;
            AppCompatButton keyboard3 = ViewBindings.findChildViewById(rootView, id);
            if (keyboard3 == null) {
                break missingId;
            }

            id = ViewIdRes.keyboard_4;
            AppCompatButton keyboard4 = ViewBindings.findChildViewById(rootView, id);
            if (keyboard4 == null) {
                break missingId;
            }

            id = ViewIdRes.keyboard_5;
            AppCompatButton keyboard5 = ViewBindings.findChildViewById(rootView, id);
            if (keyboard5 == null) {
                break missingId;
            }

            id = ViewIdRes.keyboard_6;
            AppCompatButton keyboard6 = ViewBindings.findChildViewById(rootView, id);
            if (keyboard6 == null) {
                break missingId;
            }

            id = ViewIdRes.keyboard_7;
            AppCompatButton keyboard7 = ViewBindings.findChildViewById(rootView, id);
            if (keyboard7 == null) {
                break missingId;
            }

            id = ViewIdRes.keyboard_8;
            AppCompatButton keyboard8 = ViewBindings.findChildViewById(rootView, id);
            if (keyboard8 == null) {
                break missingId;
            }

            id = ViewIdRes.keyboard_9;
            AppCompatButton keyboard9 = ViewBindings.findChildViewById(rootView, id);
            if (keyboard9 == null) {
                break missingId;
            }

            id = ViewIdRes.keyboard_back;
            FrameLayout keyboardBack = ViewBindings.findChildViewById(rootView, id);
            if (keyboardBack == null) {
                break missingId;
            }

            id = ViewIdRes.keyboard_search;
            AppCompatButton keyboardSearch = ViewBindings.findChildViewById(rootView, id);
            if (keyboardSearch == null) {
                break missingId;
            }

            id = ViewIdRes.v_guideline_0;
            Guideline vGuideline0 = ViewBindings.findChildViewById(rootView, id);
            if (vGuideline0 == null) {
                break missingId;
            }

            id = ViewIdRes.v_guideline_1;
            Guideline vGuideline1 = ViewBindings.findChildViewById(rootView, id);
            if (vGuideline1 == null) {
                break missingId;
            }

            id = ViewIdRes.v_guideline_2;
            Guideline vGuideline2 = ViewBindings.findChildViewById(rootView, id);
            if (vGuideline2 == null) {
                break missingId;
            }

            // Reached only when all twenty children are non-null; the root is cast, not looked up.
            return new ChartTiKeypadBinding((ConstraintLayout) rootView, hGuideline0, hGuideline1,
                    hGuideline2, ivBack, keyboard0, keyboard00, keyboard1, keyboard2, keyboard3,
                    keyboard4, keyboard5, keyboard6, keyboard7, keyboard8, keyboard9, keyboardBack,
                    keyboardSearch, vGuideline0, vGuideline1, vGuideline2);
        }
        // getResourceName turns the numeric id into its resource name for the message. Only the
        // first missing child in lookup order is reported, even when several are absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
