/*
 * Row holder for a theme list: a card with the theme's name, icon and a check box marking the
 * chosen theme.
 */
package com.cyritro.countdown.viewholders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyritro.countdown.R;

public class ThemeViewHolder extends RecyclerView.ViewHolder {

    public final TextView themeName;
    public final ImageView iconImage;
    public final CheckBox themeCheckBox;
    public final CardView themeCardView;

    /**
     * Each view is looked up once here, so binding a reused row only sets values on these fields.
     */
    public ThemeViewHolder(View itemView) {
        super(itemView);
        themeName = itemView.findViewById(R.id.theme_name);
        iconImage = itemView.findViewById(R.id.icon_theme_imageView);
        themeCheckBox = itemView.findViewById(R.id.theme_checkBox);
        themeCardView = itemView.findViewById(R.id.theme_card_view);
    }
}
