/*
 * Loads the image named by the FINAL_URI extra on a background task, cuts it to a shape mask and
 * places it as a layer in editLayout, then fills three horizontal pickers with frame thumbnails,
 * shape masks and effects. More photos come through a chain of storage permission, gallery pick,
 * square crop and addShapeLayer, and the add button refuses once the static LayerStore.layers list
 * holds three layers. Stickers and text return from two other screens under request codes 3 and 2.
 * LayerStore.layers ties each ShapeView's view id to its bitmaps and shape index, while
 * selectedId, isImageSelected and sourceBitmap carry the tapped layer to the shape and effect
 * pickers. Confirm captures editLayout, writes a JPEG and opens the save screen under request code
 * 11, whose return finishes this activity.
 */
package zennonex.vehicle.billion.car.bike.vehiclephotoframe.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lyrebirdstudio.lyrebirdlibrary.EffectFragment;
import com.standlib.crop.CropImageActivity;
import com.standlib.crop.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import zennonex.vehicle.billion.car.bike.vehiclephotoframe.R;
import zennonex.vehicle.billion.car.bike.vehiclephotoframe.util.MyApplication;

import unnamed.BitmapLoader;
import unnamed.CropHelper;
import unnamed.EffectConstants;
import unnamed.EffectPanel;
import unnamed.LayerStore;
import unnamed.PathResolver;
import unnamed.PermissionActivity;
import unnamed.ResourceIds;
import unnamed.ShapeLayer;
import unnamed.ShapeView;
import unnamed.StickerView;
import unnamed.StickerTextBase;
import unnamed.TextSticker;
import unnamed.ThumbnailLoader;
import unnamed.ToastUtil;

public class EditActivity extends PermissionActivity implements OnClickListener {


    /**
     * Static, so it outlives this instance; holds the capture of editLayout taken when the save is
     * confirmed.
     */
    public static Bitmap savedBitmap;
    /**
     * Absolute path of the last JPEG written by saveBitmap, or null after a failed write; the
     * confirm handler checks it before opening the save screen.
     */
    public static String outputPath;

    Uri imageUri;
    /**
     * sourceBitmap is where effects start, set to the newest photo by addShapeLayer and to the
     * tapped layer's base bitmap on a tap; maskBitmap and scaledMaskBitmap are overwritten by each
     * applyShapeMask call; baseBitmap is the mutable copy effects write into; effectBitmap briefly
     * holds a masked effect result.
     */
    Bitmap scaledMaskBitmap, sourceBitmap, maskBitmap, baseBitmap, effectBitmap;
    RelativeLayout editLayout, stickerLayout;
    LinearLayout navigationMenu, shapeLayout, frameLayout, effectLayout, addButton, shapeButton, frameButton, effectButton, stickerButton, textButton, confirmButton, opacityShapeLayout;
    SeekBar opacitySeekBar;
    ImageView imageFrame, backShapeButton, backFrameButton, backEffectButton;
    Activity activity;
    RecyclerView shapeRecycler, frameRecycler, effectRecycler;
    ThumbnailLoader thumbnailLoader;
    ArrayList<Bitmap> frameBitmaps;
    ShapeAdapter shapeAdapter;
    FrameAdapter frameAdapter;
    EffectPanel effectPanel;
    StickerView drawableSticker;
    TextSticker textSticker;
    ShapeView currentLayer;

    /**
     * viewIdCounter is incremented before use, so shape layers get ids 1, 2, 3 and never match
     * selectedId's starting 0 or the -1 set when the empty area is tapped. shapeIndex stays 0
     * here, so every new layer starts with the first mask.
     */
    int currentFrame = 0, shapeIndex = 0, viewIdCounter = 0, stickerIdCounter = 0, textIdCounter = 0, selectedId = 0, selectedFrame = 0, selectedValue, selectedShapeIndex = 0;
    /**
     * isImageSelected is true only after a shape layer is tapped; the shape and effect pickers
     * refuse to act without it. The three has flags let updateSelection skip its work until
     * something has been added.
     */
    boolean hasShapes = false, hasStickers = false, hasTexts = false, isImageSelected = false;


    /**
     * Requests fullscreen before setContentView and looks up views before anything reads them. A
     * missing FINAL_URI extra makes Uri.parse throw on null; the catch logs it and no image is
     * loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit);
        this.findViews();
        activity = this;
        thumbnailLoader = new ThumbnailLoader(activity);


        try {
            Intent iin = getIntent();
            if (iin != null) {
                imageUri = Uri.parse(iin.getStringExtra("FINAL_URI"));
                // Decodes off the UI thread; when done, onBitmapLoaded adds the first layer and
                // attaches all three picker adapters.
                ImageLoadTask task = new ImageLoadTask(EditActivity.this, imageUri);
                task.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Only layout managers are set here; the adapters arrive after the decode, so the pickers
        // are empty until the load finishes.
        final LinearLayoutManager shapeLayoutManager = new LinearLayoutManager(this.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        final LinearLayoutManager frameLayoutManager = new LinearLayoutManager(this.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        final LinearLayoutManager effectLayoutManager = new LinearLayoutManager(this.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);

        shapeRecycler.setLayoutManager(shapeLayoutManager);
        frameRecycler.setLayoutManager(frameLayoutManager);
        effectRecycler.setLayoutManager(effectLayoutManager);


    }

    /**
     * Binds every view field and sends their clicks to onClick, which tells them apart by view id.
     */
    private void findViews() {
        imageFrame = findViewById(R.id.imageFrame);
        editLayout = findViewById(R.id.relative_edit);
        stickerLayout = findViewById(R.id.relative_stickerview);
        frameRecycler = findViewById(R.id.recyclerViewFrame);
        shapeRecycler = findViewById(R.id.recyclerViewShape);
        effectRecycler = findViewById(R.id.recyclerViewEffect);
        navigationMenu = findViewById(R.id.layout_navigation_menu);
        shapeLayout = findViewById(R.id.layout_shape);
        frameLayout = findViewById(R.id.layout_frame);
        effectLayout = findViewById(R.id.layout_effect);
        opacityShapeLayout = findViewById(R.id.layout_opacity_shape);
        addButton = findViewById(R.id.btn_addNAVMENU);
        shapeButton = findViewById(R.id.btn_shapeNAVMENU);
        frameButton = findViewById(R.id.btn_frameNAVMENU);
        effectButton = findViewById(R.id.btn_effectNAVMENU);
        stickerButton = findViewById(R.id.btn_stickerNAVMENU);
        textButton = findViewById(R.id.btn_textNAVMENU);
        confirmButton = findViewById(R.id.btn_confirmNAVMENU);
        backShapeButton = findViewById(R.id.btn_back_shape);
        backFrameButton = findViewById(R.id.btn_back_frame);
        backEffectButton = findViewById(R.id.btn_back_effect);
        opacitySeekBar = findViewById(R.id.seekbar_opacity_shape);


        addButton.setOnClickListener(this);
        shapeButton.setOnClickListener(this);
        frameButton.setOnClickListener(this);
        effectButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        backShapeButton.setOnClickListener(this);
        backFrameButton.setOnClickListener(this);
        backEffectButton.setOnClickListener(this);
        navigationMenu.setOnClickListener(this);
        shapeLayout.setOnClickListener(this);
        frameLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);
    }

    /**
     * Opens and closes the tool panels. Shape and effect panels open only when editLayout has more
     * than one child and a layer has been tapped.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each back button hides its own panel and brings the navigation menu back.
            case R.id.btn_back_shape:
                shapeLayout.setVisibility(View.GONE);
                navigationMenu.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_back_frame:
                frameLayout.setVisibility(View.GONE);
                navigationMenu.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_back_effect:
                effectLayout.setVisibility(View.GONE);
                navigationMenu.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_addNAVMENU:
                // Starting an add clears the layer selection, so the shape and effect pickers stay
                // idle until a layer is tapped again.
                isImageSelected = false;
                selectedShapeIndex = 0;
                if (LayerStore.layers.size() == 3) {
                    ToastUtil.showToast(this.getApplicationContext(), "Sorry, you can't add more than " + 3 + " photos");
                } else {
                    // Permission result 200 goes to onPermissionResult, which opens the gallery;
                    // the pick then runs through crop before addShapeLayer.
                    requestStoragePermission();
                }
                break;

            case R.id.btn_shapeNAVMENU:
                // A single child in editLayout means there is nothing to reshape yet; the second
                // check needs a tapped layer.
                if (editLayout.getChildCount() == 1) {
                    Toast.makeText(getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                } else if (!isImageSelected) {
                    Toast.makeText(getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                } else {
                    navigationMenu.setVisibility(View.GONE);
                    shapeLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_frameNAVMENU:
                // Frames go to imageFrame rather than to a layer, so this panel opens without the
                // selection checks.
                navigationMenu.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);

                break;
            case R.id.btn_effectNAVMENU:
                if (editLayout.getChildCount() == 1) {
                    Toast.makeText(getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                } else if (!isImageSelected) {
                    Toast.makeText(getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                } else {
                    navigationMenu.setVisibility(View.GONE);
                    effectLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_stickerNAVMENU: {
               // The chosen category and position come back under request code 3 and go to
               // addSmiley.
               startActivityForResult(new Intent(getApplicationContext(), SmileyActivity.class), 3);

            }
            break;
            case R.id.btn_textNAVMENU: {
                // Clears every selection before leaving; the text comes back under request code 2
                // and goes to addText.
                deselectShapes();
                deselectStickers();
                deselectTexts();

                startActivityForResult(new Intent(getApplicationContext(), AddtextActivity.class), 2);

            }
            break;
            case R.id.relative_edit:
                // A tap on the empty edit area hides the opacity bar, shows the menu unless the
                // shape or frame panel is open, and drops the selection; selectedId -1 matches no
                // layer id.
                opacityShapeLayout.setVisibility(View.GONE);
                if (shapeLayout.getVisibility() == View.VISIBLE || frameLayout.getVisibility() == View.VISIBLE) {
                    navigationMenu.setVisibility(View.GONE);
                } else {
                    navigationMenu.setVisibility(View.VISIBLE);
                }
                isImageSelected = false;
                updateSelection();
                setSelectedId(-1);
                break;
            case R.id.relative_stickerview:
                deselectStickers();
                break;
            case R.id.btn_confirmNAVMENU:

                try {
                    // Dialog that outside taps and back cannot cancel: YES runs the save through
                    // SaveConfirmListener, CANCEL only dismisses.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertNativeStyle);
                    LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
                    View dialogView = layoutInflaterAndroid.inflate(R.layout.native_dialoglayout, null);

                    TextView dialogMessageTxt = dialogView.findViewById(R.id.txt_titleMessage);
                    TextView dialogTitleTxt = dialogView.findViewById(R.id.txt_titleAlert);
                    dialogTitleTxt.setText(R.string.native_confirmationtitle);
                    dialogMessageTxt.setText(R.string.native_confirmmessage);
                    alertDialogBuilder.setView(dialogView);
                    alertDialogBuilder.setCancelable(false);

                    alertDialogBuilder.setPositiveButton("YES", new SaveConfirmListener(this));

                    alertDialogBuilder.setNegativeButton("CANCEL", new DismissListener(this));

                    alertDialogBuilder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * Called from ImageLoadTask.decodeBitmap on the worker thread; replaces frameBitmaps with a
     * fresh list of 15 thumbnails for indexes 0 to 14, which FrameAdapter shows in that order.
     */
    private void loadThumbnails() {
        frameBitmaps = new ArrayList<>();
        if (frameBitmaps.size() == 0) {
            for (int i = 0; i < 15; i++) {
                frameBitmaps.add(thumbnailLoader.loadThumbnail(i));
            }
        }
    }

    /**
     * An empty list leaves imageFrame unchanged. A bad index such as 15, or a frameBitmaps that is
     * still null, throws inside the try and ends in an error toast.
     */
    private void showFrame(int index) {
        try {
            if (frameBitmaps.size() != 0) {
                imageFrame.setImageBitmap(frameBitmaps.get(index));
            }
        } catch (Exception e) {
            ToastUtil.showToast(getApplicationContext(), R.string.error_went_wrong);
        }
    }

    /**
     * Wraps the bitmap in a ShapeView cut to the current shapeIndex mask, adds it to editLayout
     * under the next id and records a matching ShapeLayer so pickers can find it by that id.
     */
    private void addShapeLayer(Bitmap bitmap) {
        deselectShapes();

        try {
            if (editLayout.getChildCount() != 0) {
                deselectShapes();
            }
            // The newest photo becomes the effect source, so an effect chosen before any tap
            // starts from it.
            sourceBitmap = bitmap;
            Bitmap maskedBitmap = applyShapeMask(shapeIndex, bitmap);

            currentLayer = new ShapeView(getApplicationContext(), maskedBitmap, opacitySeekBar, opacityShapeLayout, navigationMenu, shapeLayout, frameLayout, effectLayout);
            editLayout.addView(currentLayer);
            viewIdCounter = viewIdCounter + 1;
            currentLayer.setId(viewIdCounter);

            // Base and source both hold the unmasked bitmap at first. Effects later replace the
            // source while the base stays as loaded, and a tap on the layer restores sourceBitmap
            // from the base.
            ShapeLayer layer = new ShapeLayer();
            layer.setImageView(currentLayer.getImageView());
            layer.setLayerId(viewIdCounter);
            layer.setBaseBitmap(bitmap);
            layer.setMaskBitmap(maskedBitmap);
            layer.setShapeIndex(shapeIndex);
            layer.setSourceBitmap(sourceBitmap);


            // The size of this static list is what the add button compares with three.
            LayerStore.layers.add(layer);
            hasShapes = true;
            // Deselects every view, the new layer included; a tap on it selects it.
            updateSelection();


            currentLayer.setOnClickListener(new LayerClickListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs sourceBitmap, so it does nothing before a layer exists and effectPanel stays null.
     * baseBitmap is a mutable ARGB_8888 copy, so effects can write into it. An OutOfMemoryError is
     * caught and leaves the panel unset.
     */
    public void showEffectPanel() {
        try {
            if (sourceBitmap != null) {
                if (baseBitmap == null)
                    baseBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                if (EffectFragment.effects == null)
                    EffectFragment.loadEffects();
                effectPanel = new EffectPanel(EffectConstants.EFFECTS, new EffectListener(this), R.color.colorMain, R.color.colorPrimaryDark, 100, false);
                // Effect choices go to EffectListener and value changes to ValueListener; the
                // panel itself becomes the effect recycler's adapter in onBitmapLoaded.
                effectPanel.setValueListener(new ValueListener(this));
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * The pick returns under request code 1, and onActivityResult sends its URI on to cropImage.
     */
    private void pickImage() {
        try {
            Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            gallery.setType("image/*");
            startActivityForResult(gallery, 1);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(getApplicationContext(), R.string.error_went_wrong);
        }
    }

    /**
     * Holds the view id of the tapped layer; -1 after a tap on the empty area.
     */
    public int getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    /**
     * Only ShapeView children are deselected; any other child of editLayout is passed over.
     */
    public void deselectShapes() {
        for (int i = 0; i < editLayout.getChildCount(); i++) {
            if (editLayout.getChildAt(i) instanceof ShapeView) {
                ((ShapeView) editLayout.getChildAt(i)).deselect();
            }
        }
    }

    // Cuts the bitmap to the outline of the shape mask at the given index.
    private Bitmap applyShapeMask(int index, Bitmap bitmap) {

        if (bitmap != null) {
            try {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                // Mask and photo share one size so their pixels line up: an 800 by 600 photo gets
                // an 800 by 600 mask.
                maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                scaledMaskBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), ResourceIds.shapeMaskIds[index]), width, height, true);


                Canvas c = new Canvas(maskBitmap);

                Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                // DST_IN keeps the photo already drawn only where the mask is opaque, scaled by
                // the mask's alpha, so the photo must be drawn first and the mask second.
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

                c.drawBitmap(bitmap, 0, 0, null);
                c.drawBitmap(scaledMaskBitmap, 0, 0, p);

                p.setXfermode(null);
                p.setStyle(Paint.Style.STROKE);

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        // Returns the field rather than a local, so a null input hands back whatever an earlier
        // call left there, possibly null.
        return maskBitmap;
    }

    /**
     * Request code 11 finishes this screen whatever the result code; the checks below match none
     * of the other codes for it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        // Gallery pick: a RESULT_OK with no data throws on getData, and the catch logs it.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    cropImage(data.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                // Text settings come as extras; any one that is missing falls back to 0 or false.
                addText(data.getStringExtra("TEXT"),
                        data.getIntExtra("TEXT_COLOR", 0),
                        data.getIntExtra("TEXT_TYPEFACE_POS", 0),
                        data.getIntExtra("TEXT_PATTERN_POS", 0),
                        data.getBooleanExtra("TEXT_PATTERN_ENABLED", false),
                        data.getIntExtra("TEXT_SHADER_POS", 0),
                        data.getBooleanExtra("TEXT_SHADER_ENABLED", false));
            }

        } else if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                addSmiley(data.getStringExtra("CATAGORY_NAME"), data.getIntExtra("SELECT_SMILEY_POSITION", 0));
            }
        }


        // The crop result is checked apart from the chain above; CropHelper.getResult reads the
        // data before the result code is tested.
        if (requestCode == CropHelper.CROP_REQUEST_CODE) {
            final CropHelper.CropResult cropResult = CropHelper.getResult(data);
            if (resultCode == RESULT_OK) {
                try {
                    // Resolves the cropped file's path to a URI, decodes it and adds it as a new
                    // layer. MyApplication.onPhotoAdded runs only when no exception came first.
                    addShapeLayer(BitmapLoader.loadBitmap(Uri.parse(PathResolver.resolve(this.getApplicationContext(), cropResult.getUri().getPath()))));
                    MyApplication.onPhotoAdded();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImageActivity.RESULT_ERROR) {
                Toast.makeText(this, R.string.error_went_wrong, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * categoryName picks one id array and index picks the entry. Any other name leaves stickerId
     * null. Unboxing null for getDrawable then throws, the catch logs it, and no sticker is added.
     * An out-of-range index is caught the same way.
     */
    private void addSmiley(String categoryName, int index) {

        try {
            Integer stickerId = null;
            if (categoryName.equalsIgnoreCase("1")) {

                stickerId = ResourceIds.smileyIds1[index];

            } else if (categoryName.equalsIgnoreCase("2")) {

                stickerId = ResourceIds.smileyIds2[index];

            } else if (categoryName.equalsIgnoreCase("3")) {

                stickerId = ResourceIds.smileyIds3[index];

            } else if (categoryName.equalsIgnoreCase("4")) {

                stickerId = ResourceIds.smileyIds4[index];

            } else if (categoryName.equalsIgnoreCase("6")) {

                stickerId = ResourceIds.smileyIds6[index];

            } else if (categoryName.equalsIgnoreCase("7")) {

                stickerId = ResourceIds.smileyIds7[index];

            } else if (categoryName.equalsIgnoreCase("8")) {

                stickerId = ResourceIds.smileyIds8[index];

            }
            // A resolved id becomes a drawable sticker placed through addSticker.
            addSticker(ContextCompat.getDrawable(getApplicationContext(), stickerId));

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The first exception ends the loop, so texts after it keep their selection.
     */
    public void deselectTexts() {

        for (int i = 0; i < stickerLayout.getChildCount(); i++) {
            try {
                if (stickerLayout.getChildAt(i) instanceof StickerTextBase) {
                    ((StickerTextBase) stickerLayout.getChildAt(i)).deselect();
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Builds a text sticker from the text screen's choices and places it centred in stickerLayout.
     */
    private void addText(String text, int color, int fontIndex, int patternIndex, boolean patternEnabled, int shaderIndex, boolean shaderEnabled) {
        try {
            textSticker = new TextSticker(this, opacitySeekBar, opacityShapeLayout, navigationMenu, shapeLayout, frameLayout, effectLayout);
            textSticker.setText(text);
            textSticker.setTextColor(color);
            // The font comes from assets under style/ by its index in LayerStore.fontNames; a bad
            // index or a missing asset throws, and no text is added.
            Typeface font = Typeface.createFromAsset(getAssets(), "style/" + LayerStore.fontNames[fontIndex]);
            textSticker.setTypeface(font);
            textSticker.setPattern(patternIndex, patternEnabled);
            textSticker.setShader(shaderIndex, shaderEnabled);

            // Each text starts as a 400 by 250 pixel box centred in stickerLayout.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(400, 250);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            stickerLayout.addView(textSticker, layoutParams);
            // Incremented after use, so the first text gets id 0.
            textSticker.setId(textIdCounter++);
            hasTexts = true;
            // Placing a text drops the layer selection, so the shape and effect pickers need a
            // fresh tap on a layer.
            isImageSelected = false;
            updateSelection();

            textSticker.setOnClickListener(new TextClickListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Square 1:1 crop with guidelines and auto zoom off; the result comes back under
     * CropHelper.CROP_REQUEST_CODE.
     */
    public void cropImage(Uri sourceUri) {
        CropHelper.createBuilder(sourceUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setAutoZoomEnabled(false)
                .setShowCropOverlay(true)
                .setAspectRatio(1, 1).start(this);
    }


    /**
     * Code 200 is the only case onPermissionResult acts on.
     */
    @Override
    public void requestStoragePermission() {
        String[] galleryPermissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        requestAppPermissions(galleryPermissions, 200);
    }

    /**
     * Only code 200 opens the gallery; other codes do nothing.
     */
    @Override
    public void onPermissionResult(int requestCode) {
        switch (requestCode) {
            case 200: {
                pickImage();
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Replaces the frameAdapter field on each resume using frameBitmaps as it stands then, which
     * may still be null if the background load has not run; the recycler keeps whichever adapter
     * onBitmapLoaded attached.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            frameAdapter = new FrameAdapter(this, this);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds the sticker to stickerLayout with default layout params and numbers it from its own
     * counter, which starts at 0.
     */
    private void addSticker(Drawable stickerDrawable) {
        try {
            drawableSticker = new StickerView(this, stickerDrawable, opacitySeekBar, navigationMenu, opacityShapeLayout, shapeLayout, frameLayout, effectLayout);
            stickerLayout.addView(drawableSticker);
            isImageSelected = false;
            hasStickers = true;
            drawableSticker.setId(stickerIdCounter++);
            // Deselects everything, the new sticker included.
            updateSelection();

            drawableSticker.setOnClickListener(new StickerClickListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSeekChanged(int progress) {

    }

    /**
     * Clears the selection on every layer, sticker and text; before anything has been added there
     * is nothing to clear.
     */
    private void updateSelection() {
        if (hasTexts || hasShapes || hasStickers) {
            deselectShapes();
            deselectStickers();
            deselectTexts();
        }
    }

    public void deselectStickers() {
        for (int i = 0; i < stickerLayout.getChildCount(); i++) {
            if (stickerLayout.getChildAt(i) instanceof StickerView) {
                ((StickerView) stickerLayout.getChildAt(i)).deselect();
            }
        }
    }

    /**
     * Runs only when layers exist. Clearing the static LayerStore list lets the next instance
     * count toward its three-photo cap from zero; with no layers the list and frameBitmaps are
     * left as they are.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (LayerStore.layers.size() != 0) {
            LayerStore.layers.clear();
            frameBitmaps.clear();
            sourceBitmap = null;
            baseBitmap = null;
            isImageSelected = false;
            selectedShapeIndex = 0;
        }
    }

    /**
     * Draws the view and its children at their current state into a new bitmap of the view's size.
     * A view not yet laid out has width or height 0, and createBitmap then throws.
     */
    private Bitmap captureView(View view) {

        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Writes JPEG quality 100 to the external storage root, in a folder named after the app. The
     * file name is the time to the second, so two saves in the same second share a name. When the
     * write fails, outputPath is null and a toast says so.
     */
    private void saveBitmap(Bitmap myBitmap) {

        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard.getAbsolutePath() + "/" + getResources().getString(R.string.app_name));
        // The result of mkdirs is not checked; when the folder cannot be made, the
        // FileOutputStream throws and the catch reports the failure.
        dir.mkdirs();
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
        File file = new File(dir, fileName);
        file.renameTo(file);
        // This file URI is only written to the log.
        String uri = "file://" + sdCard.getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/" + fileName;
        outputPath = sdCard.getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/" + fileName;
        Log.d("cache uri=", uri);

        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // Asks the media scanner to index the new file so gallery apps can list it.
            sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(file)));

        } catch (Exception e) {
            e.printStackTrace();
            outputPath = null;
            ToastUtil.showToast(getApplicationContext(), R.string.error_went_wrong);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Lists the shape choices; a tap re-cuts the selected layer with the chosen mask. Item count
     * comes from the array passed in while images come from ResourceIds.shapeThumbIds at the same
     * position, so that array needs at least as many entries.
     */
    public class ShapeAdapter extends RecyclerView.Adapter<ShapeAdapter.ShapeHolder> {
        private Integer[] shapes;
        private Context context;
        final EditActivity editActivity;

        public ShapeAdapter(EditActivity editActivity, Context context, Integer[] shapes) {
            this.editActivity = editActivity;
            this.context = context;
            this.shapes = shapes;
        }

        @Override
        public ShapeHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_shape_row, parent, false);
            return new ShapeHolder(this, view);
        }

        @Override
        public void onBindViewHolder(final ShapeHolder holder, final int position) {


            holder.imageView.setImageResource(ResourceIds.shapeThumbIds[position]);

            holder.imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // The checks match the shape button's: more than one child in editLayout,
                        // a tapped layer, and a selected id other than -1.
                        int id = editActivity.getSelectedId();
                        if (editLayout.getChildCount() == 1) {
                            Toast.makeText(getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                        } else if (!isImageSelected) {
                            Toast.makeText(getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                        } else if (id != -1) {
                            for (int i = 0; i < LayerStore.layers.size(); i++) {
                                if (LayerStore.layers.get(i).getLayerId() == id) {
                                    ShapeLayer layer = LayerStore.layers.get(i);
                                    // Reads the holder's position at click time instead of the
                                    // position it was bound with.
                                    LayerStore.layers.get(i).setShapeIndex(holder.getAdapterPosition());
                                    // Masks the layer's source bitmap, which holds any effect, so
                                    // an applied effect survives a change of shape.
                                    Bitmap new_bitmap = applyShapeMask(layer.getShapeIndex(), layer.getSourceBitmap());
                                    ImageView layerImageView = layer.getImageView();
                                    layerImageView.setBackground(null);
                                    layerImageView.setBackground(new BitmapDrawable(getResources(), new_bitmap));
                                    // Alpha is taken from the opacity bar's progress, which
                                    // setAlpha reads on its 0 to 255 scale.
                                    layerImageView.getBackground().setAlpha(opacitySeekBar.getProgress());

                                    // Only the field references go; the new bitmap stays alive
                                    // through the background drawable.
                                    if (maskBitmap != null) {
                                        maskBitmap = null;
                                        scaledMaskBitmap = null;
                                    }
                                }
                            }
                        }

                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return shapes.length;
        }

        class ShapeHolder extends RecyclerView.ViewHolder {
            final ShapeAdapter adapter;
            ImageView imageView;

            ShapeHolder(ShapeAdapter adapter, View itemView) {
                super(itemView);
                this.adapter = adapter;
                imageView = itemView.findViewById(R.id.gallery_shape_imageview);
            }
        }
    }

    /**
     * Lists frame thumbnails; a tap shows that frame over the image. The list is read from the
     * activity when the adapter is built, so later work in the activity reaches it only if it
     * changes that same list.
     */
    public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameHolder> {
        final EditActivity editActivity;
        Context context;
        ArrayList<Bitmap> bitmaps;

        public FrameAdapter(EditActivity editActivity, Context context) {

            this.editActivity = editActivity;
            this.context = context;
            bitmaps = editActivity.frameBitmaps;
        }

        @Override
        public FrameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_frame_row, parent, false);
            return new FrameHolder(this, view);
        }

        @Override
        public void onBindViewHolder(final FrameHolder holder, final int position) {

            holder.imageView.setImageBitmap(bitmaps.get(position));
            holder.imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the chosen frame and shows it; the position is the one the row was
                    // bound with.
                    editActivity.selectedFrame = position;
                    editActivity.showFrame(position);
                }
            });
        }

        @Override
        public int getItemCount() {

            return bitmaps.size();
        }

        public class FrameHolder extends RecyclerView.ViewHolder {
            final FrameAdapter adapter;
            ImageView imageView;

            public FrameHolder(FrameAdapter adapter, View view) {
                super(view);
                this.adapter = adapter;
                imageView = view.findViewById(R.id.gallery_frame_imageview);
            }
        }
    }

    /**
     * Decodes the starting image off the UI thread and builds the editor once it is ready. A
     * blocking dialog covers the wait and is dismissed at the end, whether the decode worked or
     * not.
     */
    class ImageLoadTask extends AsyncTask<Object, Void, Bitmap> {
        ProgressDialog progressDialog;
        final EditActivity activity;
        private Uri uri;

        public ImageLoadTask(EditActivity activity, Uri uri) {
            this.activity = activity;
            this.uri = uri;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the user waits until onBitmapLoaded dismisses it.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please wait while loading image...");
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }


        @Override
        protected Bitmap doInBackground(Object... objects) {

            // Runs on the worker thread; the result goes to onPostExecute on the UI thread.
            return decodeBitmap(objects);
        }


        @Override
        protected void onPostExecute(Bitmap bitmap) {

            onBitmapLoaded(bitmap);
        }

        protected Bitmap decodeBitmap(Object... objects) {
            Bitmap bm = null;

            try {
                // Thumbnails load first, so frameBitmaps is filled by the time onBitmapLoaded
                // checks its size.
                EditActivity.this.loadThumbnails();
                // Any failure leaves the bitmap null, which onBitmapLoaded turns into an error
                // toast.
                bm = BitmapLoader.loadBitmap(Uri.parse(PathResolver.resolve(EditActivity.this.getApplicationContext(), uri.getPath())));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bm;
        }

        protected void onBitmapLoaded(Bitmap bm) {

            if (bm != null) {
                // Shows frame 0 and adds the decoded photo as the first layer.
                activity.showFrame(activity.currentFrame);
                activity.addShapeLayer(bm);


                // The frame picker gets an adapter only when thumbnails were loaded.
                if (frameBitmaps.size() != 0) {
                    activity.frameAdapter = new FrameAdapter(activity, activity);
                    activity.frameRecycler.setAdapter(activity.frameAdapter);
                }

                // The shape picker lists the mask ids; their thumbnails come from the matching
                // thumbnail array.
                if (ResourceIds.shapeMaskIds.length > 0) {
                    activity.shapeAdapter = new ShapeAdapter(activity, activity.getApplicationContext(), ResourceIds.shapeMaskIds);
                    activity.shapeRecycler.setAdapter(activity.shapeAdapter);
                }
                // Must follow addShapeLayer, which sets sourceBitmap. Without it, showEffectPanel
                // returns early and the effect recycler gets a null adapter.
                activity.showEffectPanel();
                activity.effectRecycler.setAdapter(activity.effectPanel);
            } else {
                ToastUtil.showToast(activity.getApplicationContext(), R.string.error_went_wrong);
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

    }

    /**
     * A tap on a sticker drops the layer selection, closes the opacity bar if it was open and
     * clears every selection.
     */
    class StickerClickListener implements OnClickListener {
        final EditActivity activity;

        StickerClickListener(EditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.isImageSelected = false;
            if (activity.opacityShapeLayout.getVisibility() == View.VISIBLE) {
                activity.opacityShapeLayout.setVisibility(View.GONE);
                activity.navigationMenu.setVisibility(View.VISIBLE);
            }
            activity.updateSelection();
        }
    }

    /**
     * A tap on a text acts like a tap on a sticker: layer selection dropped, opacity bar closed,
     * all selections cleared.
     */
    class TextClickListener implements OnClickListener {
        final EditActivity activity;

        TextClickListener(EditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.isImageSelected = false;
            if (activity.opacityShapeLayout.getVisibility() == View.VISIBLE) {
                activity.opacityShapeLayout.setVisibility(View.GONE);
                activity.navigationMenu.setVisibility(View.VISIBLE);
            }
            activity.updateSelection();
        }
    }

    /**
     * Keeps the effect panel's latest value in selectedValue.
     */
    class ValueListener implements EffectPanel.OnValueChangedListener {
        final EditActivity activity;

        ValueListener(EditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onValueChanged(int newValue) {
            activity.selectedValue = newValue;
        }
    }

    /**
     * Applies the chosen effect to the selected layer and masks the result with that layer's
     * shape.
     */
    class EffectListener implements EffectPanel.OnEffectSelectedListener {
        final EditActivity activity;

        EffectListener(EditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onEffectSelected(int effectIndex) {
            int id = activity.getSelectedId();
            if (activity.editLayout.getChildCount() == 1) {
                Toast.makeText(activity.getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
            } else if (!activity.isImageSelected) {
                Toast.makeText(activity.getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
            } else if (id != -1) {
                for (int i = 0; i < LayerStore.layers.size(); i++) {
                    if (LayerStore.layers.get(i).getLayerId() == id) {
                        ShapeLayer layer = LayerStore.layers.get(i);
                        // sourceBitmap is the tapped layer's base, so each effect starts from a
                        // fresh copy of the photo as loaded. Effect 5 and then effect 7 gives a
                        // layer with only 7 applied. The copy is skipped while baseBitmap is null.
                        if (activity.baseBitmap != null)
                            activity.baseBitmap = activity.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        // Indexes above 33 skip the effect, so the layer falls back to the plain
                        // copy of its photo.
                        if (effectIndex <= 33) {
                            EffectFragment.applyEffect(effectIndex, activity.baseBitmap);
                        }
                        // The source must be set before masking, because applyShapeMask reads it
                        // back through getSourceBitmap.
                        LayerStore.layers.get(i).setSourceBitmap(activity.baseBitmap);
                        activity.effectBitmap = applyShapeMask(layer.getShapeIndex(), layer.getSourceBitmap());
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), activity.effectBitmap);
                        ImageView layerImageView = layer.getImageView();
                        layerImageView.setBackground(null);
                        layerImageView.setBackground(bitmapDrawable);
                        // Opacity follows the bar, as it does for a shape change.
                        layerImageView.getBackground().setAlpha(opacitySeekBar.getProgress());
                        layerImageView.invalidate();
                        // Drops the field references; the drawable still holds the bitmap it
                        // shows.
                        if (activity.effectBitmap != null) {
                            activity.effectBitmap = null;
                            activity.maskBitmap = null;
                            activity.scaledMaskBitmap = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Selects the tapped layer and loads its bitmap and shape index for the pickers.
     */
    class LayerClickListener implements OnClickListener {
        final EditActivity activity;

        LayerClickListener(EditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The flag is set before updateSelection, which deselects every view but leaves this
            // flag alone.
            activity.isImageSelected = true;
            activity.updateSelection();
            if (activity.opacityShapeLayout.getVisibility() == View.VISIBLE) {
                activity.opacityShapeLayout.setVisibility(View.GONE);
                activity.navigationMenu.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < LayerStore.layers.size(); i++) {
                // View ids match layer ids because addShapeLayer gives the view and its ShapeLayer
                // the same number.
                if (LayerStore.layers.get(i).getLayerId() == v.getId()) {
                    activity.setSelectedId(v.getId());
                    ShapeLayer layer = LayerStore.layers.get(i);
                    // Takes the base rather than the source, so effects start from the photo as
                    // loaded.
                    activity.sourceBitmap = layer.getBaseBitmap();
                    activity.selectedShapeIndex = layer.getShapeIndex();
                }
            }
        }
    }

    class DismissListener implements DialogInterface.OnClickListener {
        final EditActivity activity;

        DismissListener(EditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    class SaveConfirmListener implements DialogInterface.OnClickListener {
        final EditActivity activity;

        SaveConfirmListener(EditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Clears every selection first, so nothing is drawn as selected in the capture.
            activity.deselectShapes();
            activity.deselectTexts();
            activity.deselectStickers();

            // Two separate captures of the same view: one kept in the static field, the other
            // written to disk.
            savedBitmap = captureView(editLayout);
            saveBitmap(captureView(editLayout));

            // Request code 11 makes onActivityResult finish this screen when the save screen
            // returns. A failed write opens no save screen.
            if (outputPath != null) {
                activity.startActivityForResult(new Intent(activity, SaveActivity.class), 11);
            }
            dialog.dismiss();
            // Runs after the dialog closes, whether or not the file was written.
            MyApplication.onImageSaved();
        }
    }

}
