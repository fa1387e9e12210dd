/*
 * Shows sticker products in a RecyclerView, with a purchase card for a leading locked "all
 * stickers" entry and a category row for every other entry. A parallel list of cover file names
 * uses the same positions, so the constructor and refreshLockState add and remove entries and
 * covers together. The unlocked flag drives both the view type and the layout choice;
 * refreshLockState recomputes it from the app's owned sticker names and drops the leading entry
 * once it is owned. Covers load from the "CoverAll" assets folder through the shared image loader
 * with one set of display options.
 */
package com.privevel.textcandy.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.privevel.textcandy.R;
import com.privevel.textcandy.model.ProductInfo;
import com.privevel.textcandy.utility.ApplicationClass;
import com.privevel.textcandy.utility.FontLoader;
import com.privevel.textcandy.utility.PurchasePrefs;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StickerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private ArrayList<ProductInfo> stickers;
    private Typeface font;
    private ApplicationClass app;
    private DisplayImageOptions imageOptions;
    private ImageLoader imageLoader;
    /**
     * Parallel to stickers: coverNames.get(i) is the cover for stickers.get(i).
     */
    private List<String> coverNames;
    private boolean unlocked = false;

    /**
     * Needs a non-empty list, because stickers.get(0) is read here and an empty list throws
     * IndexOutOfBoundsException.
     */
    public StickerListAdapter(Activity context, ArrayList<ProductInfo> stickers) {
        unlocked = PurchasePrefs.isAllStickersPurchased(context.getApplicationContext());
        this.inflater = LayoutInflater.from(context.getApplicationContext());
        this.stickers = stickers;
        this.font = FontLoader.loadFont(context.getApplicationContext(), "fonts/Avenir LT Std Roman.ttf");
        this.app = (ApplicationClass) context.getApplication();
        // Replaces the purchase-preference value with whether the first entry's icon URL is among
        // the owned sticker names, so that check sets the initial state.
        this.unlocked = app.getStickerNames().contains(stickers.get(0).getIconUrl());
        coverNames = new ArrayList<>();

        // One placeholder drawable covers loading, empty and failed URIs; images are cached in
        // memory and on disk, and RGB_565 uses two bytes per pixel and has no alpha.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.ic_package_background);
        builder.showImageForEmptyUri(R.drawable.ic_package_background);
        builder.showImageOnFail(R.drawable.ic_package_background);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        imageOptions = builder.build();
        imageLoader = ImageLoader.getInstance();

        // Order must follow the product list, with "all.jpg" first for the leading "all stickers"
        // entry.
        String[] coverNamesArray = {
                "all.jpg",
                "botanic.jpg",
                "geometry.jpg",
                "christmas_special.jpg",
                "halloween.jpg",
                "hipster_special.jpg",
                "hipster_geometry.jpg",
                "basic_line.jpg",
                "doodle_icon.jpg",
                "love_special.jpg",
                "birthday.jpg",
                "quote_frames.jpg",
                "sacred_geometry.jpg",
                "basic_shape.jpg",
                "summer.jpg",
                "tea_coffee.jpg",
                "typework.jpg",
                "meme.jpg",
                "vintage_label.jpg",

        };
        Collections.addAll(coverNames = new ArrayList<>(), coverNamesArray);
        // Dropped only when the caller's list has no leading "all stickers" entry, so
        // coverNames.get(i) matches stickers.get(i); refreshLockState drops that entry with its cover.
        if (!stickers.get(0).getIconUrl().equals(app.getProductIds()[0]))
            coverNames.remove("all.jpg");
    }

    /**
     * Positions refer to the current list; after refreshLockState drops the leading entry, every
     * later position moves down by one.
     */
    public ProductInfo getSticker(int position) {
        return stickers.get(position);
    }

    /**
     * Re-checks whether all stickers are unlocked and, if so,
     * drops the leading "all stickers" entry from the list.
     */
    public void refreshLockState() {
        //Check for all sticker
        unlocked = app.getStickerNames().contains(stickers.get(0).getIconUrl());
        // The cover check makes the removal happen once: after "all.jpg" is gone, later calls
        // leave both lists alone.
        if (unlocked)
            if (coverNames.get(0).equals("all.jpg")) {
                coverNames.remove("all.jpg");
                // Removed right after its cover so the two lists stay aligned.
                stickers.remove(0);
                notifyItemRemoved(0);
            }

        // Positions and view types follow the removal and the lock state, so every item must be
        // rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets a unique view type, shifted by one once unlocked, so type 0 is only
        // ever the locked position 0 and its holder never comes back for the category layout.
        return unlocked ? position + 1 : position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The first item is the "all stickers" pack while it is still locked
        if (position == 0 && !unlocked) {
            // The cast holds because onCreateViewHolder makes a StickerViewHolder for view type 0
            // while locked, and only position 0 has that type.
            final StickerViewHolder stickerHolder = (StickerViewHolder) holder;
            String productName = stickers.get(position).getProductId().replace('_', ' ').trim();
            StringBuilder stringBuilder = new StringBuilder();
            String[] words = productName.split(" ");
            for (String word : words) {
                stringBuilder.append(word.substring(0, 1).toUpperCase());
                stringBuilder.append(word.substring(1).toLowerCase());
                stringBuilder.append(" ");
            }

            // Only onLoadingStarted shows the progress bar; the other three callbacks hide it.
            imageLoader.displayImage("assets://" + "CoverAll" + "/" + coverNames.get(position), stickerHolder.coverImage, imageOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    stickerHolder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    stickerHolder.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    stickerHolder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    stickerHolder.progressBar.setVisibility(View.GONE);
                }
            });
            if (unlocked) {
                stickerHolder.purchasedBadge.setVisibility(View.VISIBLE);
                stickerHolder.buyButton.setVisibility(View.GONE);
            } else {
                // The pack counts as bought when its icon URL is among the owned sticker names;
                // the badge and the buy button are shown opposite to each other.
                boolean isAlreadyPurchased = app.getStickerNames().contains(stickers.get(position).getIconUrl());
                stickerHolder.purchasedBadge.setVisibility(isAlreadyPurchased ? View.VISIBLE : View.GONE);
                stickerHolder.buyButton.setVisibility(isAlreadyPurchased ? View.GONE : View.VISIBLE);
                String buttonText = "";
                // Any price string other than "1" switches to the purchased look, overriding the
                // ownership check above.
                if (!stickers.get(position).getPrice().equals("1")) {
                    stickerHolder.purchasedBadge.setVisibility(View.VISIBLE);
                    stickerHolder.buyButton.setVisibility(View.GONE);
                } else {
                    // The first product id marks the sticker offer, whose label comes from the
                    // app's current sticker text; other entries use the current template text, and
                    // both fall back to BUY when it is null.
                    if (stickers.get(position).getIconUrl().equals(app.getProductIds()[0])) {
                        buttonText = "BUY";
                        if (app.getCurrentSticker() != null)
                            buttonText = app.getCurrentSticker();
                    } else {
                        buttonText = "BUY";
                        if (app.getCurrentTemplate() != null)
                            buttonText = app.getCurrentTemplate();
                    }
                }
                stickerHolder.buyButton.setText(buttonText);
            }
        } else {
            CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
            // Underscores become spaces and each word is capitalised, e.g. "hipster_geometry"
            // becomes "Hipster Geometry " with a trailing space.
            String stickerName = stickers.get(position).getProductId().replace('_', ' ').trim();
            StringBuilder stringBuilder = new StringBuilder();
            String[] words = stickerName.split(" ");
            for (String word : words) {
                stringBuilder.append(word.substring(0, 1).toUpperCase());
                stringBuilder.append(word.substring(1).toLowerCase());
                stringBuilder.append(" ");
            }
            categoryHolder.title.setText(stringBuilder.toString());
            // No listener here, so category rows have no progress indicator and rely on the
            // placeholders in imageOptions.
            imageLoader.displayImage("assets://" + "CoverAll" + "/" + coverNames.get(position), categoryHolder.thumbnail, imageOptions);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        // Type 0 comes only from position 0 while locked, so every other type, including every
        // type after unlocking, gets the category layout.
        if (viewType == 0 && !unlocked) {
            view = inflater.inflate(R.layout.child_sticker_list, parent, false);
            holder = new StickerViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.child_sticker_category, parent, false);
            holder = new CategoryViewHolder(view);
        }
        return holder;
    }

    /**
     * Sets the shared font once when the holder is created, so binding only changes the text and
     * image.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView thumbnail;
        private AppCompatTextView title;

        CategoryViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.image_view);
            title = itemView.findViewById(R.id.textView);
            title.setTypeface(font);
        }
    }

    class StickerViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private ProgressBar progressBar;
        private AppCompatImageView coverImage;
        private AppCompatImageView purchasedBadge;
        private AppCompatButton buyButton;

        public StickerViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view_top);
            progressBar = itemView.findViewById(R.id.progressBar);
            coverImage = itemView.findViewById(R.id.imageView);
            purchasedBadge = itemView.findViewById(R.id.imageViewPurchased);
            buyButton = itemView.findViewById(R.id.buttonBuy);
            // Before Lollipop the card gets no elevation and square corners; newer versions get a
            // 4-pixel corner radius.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                cardView.setCardElevation(0);
                cardView.setRadius(0);
            } else {
                cardView.setRadius(4);
            }
        }
    }
}
