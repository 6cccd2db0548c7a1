/*
 * Theme colour helpers and view styling. The colour getters resolve a theme attribute through
 * Util.getAttributeColor and fall back to a fixed colour resource on any Throwable. Several
 * helpers compare the theme colour with white using ColorUtils.calculateContrast and switch text
 * or tint to black when the ratio is below 1.75. configurarEstiloTabBar styles the
 * Inicio/Marketplace tab bar from the stored ClienteSetupObj, loading a custom panel icon through
 * BitmapDrawableCache or Glide. applyColorFilterToDrawable greys that icon when Inicio is
 * selected.
 */
package br.com.evtetix.passenger.drivermachine.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class StyleUtil {

    /**
     * Despite its name, this reads the themeColorAccent attribute, whose result is passed to
     * ContextCompat.getColor as a resource id; any failure yields amarelo_theme_color_primary.
     */
    public static int getThemeColorPrimary(Context ctx) {
        try {
            return ContextCompat.getColor(ctx, Util.getAttributeColor(ctx, R.attr.themeColorAccent));
        } catch (Throwable e) {
            return ContextCompat.getColor(ctx, R.color.amarelo_theme_color_primary);
        }
    }

    /**
     * Any failure while resolving btnFontColor returns light_theme_btn_font_color.
     */
    public static int getBtnFontColor(Context ctx, int defaultColor) {
        try {
            return ContextCompat.getColor(ctx, Util.getAttributeColor(ctx, R.attr.btnFontColor));
        } catch (Throwable e) {
            return ContextCompat.getColor(ctx, R.color.light_theme_btn_font_color);
        }
    }

    /**
     * Any failure while resolving titleTextColor returns light_theme_font_title_color.
     */
    public static int getTitleFontColor(Context ctx, int defaultColor) {
        try {
            return ContextCompat.getColor(ctx, Util.getAttributeColor(ctx, R.attr.titleTextColor));
        } catch (Throwable e) {
            return ContextCompat.getColor(ctx, R.color.light_theme_font_title_color);
        }
    }

    public static Drawable getThemeColoredDrawable(Context ctx, int idRes) {
        Drawable d = AppCompatResources.getDrawable(ctx, idRes);
        // Tinting happens only at API 21 or lower; on newer versions the drawable is returned
        // exactly as loaded, or null if loading failed.
        if (d != null && Build.VERSION.SDK_INT <= 21) {
            d = DrawableCompat.wrap(d);
            DrawableCompat.setTint(d, StyleUtil.getThemeColorPrimary(ctx));
        }
        return d;
    }

    public static void drawThemeColoredButton(Context ctx, Button button) {
        if (button != null) {
            // A ratio below 1.75 against white (ratio 1.05 / (L + 0.05)) means relative luminance
            // L above 0.55. Pure yellow has L ≈ 0.93, giving about 1.07, so the text turns black.
            if (ColorUtils.calculateContrast(StyleUtil.getThemeColorPrimary(ctx), Color.WHITE) < 1.75) {
                button.setTextColor(Color.BLACK);
            }
            // The ripple background is applied whatever the contrast result.
            button.setBackground(getThemeColoredDrawable(ctx, R.drawable.ripple_btn));
        }
    }

    /**
     * For example, 16 dp at density 2.0 gives 32.0 px.
     */
    public static float convertDpToPx(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void corrigirContrasteTexto(Context context, TextView textView) {
        // A null context leaves the view unchanged; textView itself is not null-checked.
        if (context == null) {
            return;
        }
        if (ColorUtils.calculateContrast(getThemeColorPrimary(context), Color.WHITE) < 1.75) {
            textView.setTextColor(Color.BLACK);
        }
    }

    public static void corrigirContrasteView(Context context, View view) {
        if (context == null) {
            return;
        }
        if (ColorUtils.calculateContrast(getThemeColorPrimary(context), Color.WHITE) < 1.75) {
            // Button is tested before TextView because Button extends TextView, so a Button gets
            // the state selector instead of plain black; other view types are left unchanged.
            if (view instanceof ImageView) {
                ColorStateList colors = ContextCompat.getColorStateList(context, R.color.black_color_selector);
                ((ImageView) view).setImageTintList(colors);
            } else if (view instanceof Button) {
                ColorStateList colors = ContextCompat.getColorStateList(context, R.color.black_color_selector);
                ((Button) view).setTextColor(colors);
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(Color.BLACK);
            }
        }
    }

    public static void corrigirContrasteTextoButton(Context context, Button button) {
        if (context == null) {
            return;
        }
        if (ColorUtils.calculateContrast(getThemeColorPrimary(context), Color.WHITE) < 1.75) {
            ColorStateList colors = ContextCompat.getColorStateList(context, R.color.black_color_selector);
            button.setTextColor(colors);
        }
    }

    public static void configurarEstiloTabBar(boolean isInicioSelecionado, Activity activity) {
        // All five looked-up views must exist in the activity's layout, otherwise the calls made
        // on them throw.
        TextView txtMarketplace = activity.findViewById(R.id.txtMarketplace);
        ImageView imgInicio = activity.findViewById(R.id.imgInicio);
        ImageView imgMarketplace = activity.findViewById(R.id.imgMarketplace);
        final ClienteSetupObj cliObj = ClienteSetupObj.carregar(activity);

        TextView txtSelecionado, txtNaoSelecionado;
        ImageView imgSelecionado, imgNaoSelecionado;

        // The Inicio and Marketplace views are swapped into selected and unselected roles, so one
        // styling path serves both tabs.
        if (isInicioSelecionado) {
            txtSelecionado = activity.findViewById(R.id.txtInicio);
            imgSelecionado = activity.findViewById(R.id.imgInicio);
            txtNaoSelecionado = activity.findViewById(R.id.txtMarketplace);
            imgNaoSelecionado = activity.findViewById(R.id.imgMarketplace);
        } else {
            txtSelecionado = activity.findViewById(R.id.txtMarketplace);
            imgSelecionado = activity.findViewById(R.id.imgMarketplace);
            txtNaoSelecionado = activity.findViewById(R.id.txtInicio);
            imgNaoSelecionado = activity.findViewById(R.id.imgInicio);
        }
        // The custom panel is used only when it exists and has a non-empty name; otherwise the
        // default promotions tab is shown.
        if (cliObj.getPainelPersonalizado() != null && !Util.ehVazio(cliObj.getPainelPersonalizado().getNomePainel())) {
            txtMarketplace.setText(cliObj.getPainelPersonalizado().getNomePainel());
            // The MD5 of the icon URL is the cache key, so the same URL maps to the same cached
            // entry.
            final String md5IconeUrl = Util.md5(cliObj.getPainelPersonalizado().getUrlIconePainel());
            final BitmapDrawableCache cache = BitmapDrawableCache.getInstance(activity);
            BitmapDrawable bitmap = cache.getDrawable(md5IconeUrl);
            if (bitmap != null) {
                Drawable drawable = applyColorFilterToDrawable(bitmap, isInicioSelecionado);
                imgMarketplace.setImageDrawable(drawable);
            } else {
                // The placeholder is tinted for the current state until Glide delivers the icon;
                // the filter is then cleared, since the loaded bitmap carries its own colouring.
                imgMarketplace.setImageResource(R.drawable.ic_padrao_painel_personalizado);
                imgMarketplace.setColorFilter(ContextCompat.getColor(activity, isInicioSelecionado ? R.color.cinza_hint_edt_text : R.color.navyblue));
                Glide.with(activity)
                        .asDrawable()
                        .load(cliObj.getPainelPersonalizado().getUrlIconePainel())
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                final Drawable originalDrawable = resource;
                                final BitmapDrawable mutableDrawable;
                                // Non-bitmap drawables are rasterised through
                                // ImageUtil.drawableToBitmap, so they can be copied and cached
                                // like bitmaps.
                                if (originalDrawable instanceof BitmapDrawable) {
                                    mutableDrawable = (BitmapDrawable) originalDrawable;
                                } else {
                                    mutableDrawable = new BitmapDrawable(activity.getResources(), ImageUtil.drawableToBitmap(originalDrawable));
                                }
                                Drawable drawable = applyColorFilterToDrawable(mutableDrawable, isInicioSelecionado);
                                imgMarketplace.setImageDrawable(drawable);
                                imgMarketplace.clearColorFilter();

                                // Salva o drawable na cache
                                BitmapDrawableCache.getInstance(activity).salvarDrawable(md5IconeUrl, mutableDrawable);
                            }

                            // With no action here, the view keeps whatever drawable it last
                            // received.
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }
                        });
            }
            // In this branch, imgMarketplace is coloured through its bitmap and only imgInicio
            // gets a filter; the icon is also resized to 24 by 20 dp.
            imgInicio.setColorFilter(ContextCompat.getColor(activity, isInicioSelecionado ? R.color.navyblue : R.color.cinza_hint_edt_text));
            imgMarketplace.getLayoutParams().height = (int) activity.getResources().getDimension(R.dimen.dimen_20dp);
            imgMarketplace.getLayoutParams().width = (int) activity.getResources().getDimension(R.dimen.dimen_24dp);
        } else {
            txtMarketplace.setText(activity.getString(R.string.promocoes));
            imgMarketplace.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_promocoes));
            imgSelecionado.setColorFilter(ContextCompat.getColor(activity, R.color.navyblue));
            imgNaoSelecionado.setColorFilter(ContextCompat.getColor(activity, R.color.cinza_hint_edt_text));
        }
        // Text colours are applied in both branches, navy blue for the selected tab and hint grey
        // for the other.
        txtSelecionado.setTextColor(ContextCompat.getColor(activity, R.color.navyblue));
        txtNaoSelecionado.setTextColor(ContextCompat.getColor(activity, R.color.cinza_hint_edt_text));
    }

    private static Drawable applyColorFilterToDrawable(BitmapDrawable drawable, boolean isInicioSelecionado) {

        Bitmap originalBitmap = drawable.getBitmap();
        // Drawing happens on an ARGB_8888 mutable copy, so the cached source bitmap is never
        // changed.
        Bitmap mutableBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);

        if (isInicioSelecionado) {
            // An identity ColorMatrix redraws the original unchanged over the copy.
            ColorMatrix colorMatrix = new ColorMatrix();
            Canvas canvas = new Canvas(mutableBitmap);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            canvas.drawBitmap(originalBitmap, 0, 0, paint);

            // Colorir o bitmap com cinza (170, 170, 170)
            paint = new Paint();
            // SRC_ATOP paints grey only where the bitmap already has alpha, so every visible pixel
            // becomes (170, 170, 170) while the icon's shape and transparency are kept.
            paint.setColorFilter(new PorterDuffColorFilter(Color.argb(255, 170, 170, 170), PorterDuff.Mode.SRC_ATOP));
            canvas.drawBitmap(mutableBitmap, 0, 0, paint);
        }
        // When Inicio is not selected, this is an uncoloured copy of the original bitmap.
        return new BitmapDrawable(Resources.getSystem(), mutableBitmap);
    }
}
