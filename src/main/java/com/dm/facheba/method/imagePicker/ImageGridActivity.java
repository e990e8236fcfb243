/*
 * Lets the user pick images from the device in a grid of square cells. onCreate builds the grid
 * empty and starts a background MediaStore query; the UI thread then swaps the results into
 * images. The click handler, the adapter and the done button share the images and selected lists,
 * and selected holds items taken from images or built from a camera photo. When the camera cell is
 * shown, each grid position is one ahead of its index in images.
 */
package com.dm.facheba.method.imagePicker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.facheba.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Grid of the device's images (MediaStore.Images, newest first), optionally led by a camera
 * cell. The user ticks up to ImagePicker's select limit; "完成" (or a photo taken with the camera)
 * returns RESULT_OK with the chosen ImageItems under ImagePicker.EXTRA_RESULT_ITEMS. Back returns
 * no data.
 */
public class ImageGridActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * onActivityResult and onRequestPermissionsResult each check their own code before acting on a
     * reply.
     */
    private static final int REQUEST_CAMERA = 1001;
    private static final int REQUEST_PERMISSION_CAMERA = 1002;

    private ImagePicker imagePicker;
    private ImageLoader imageLoader;
    /**
     * Filled only on the UI thread after the background query finishes; until then the grid shows
     * at most the camera cell.
     */
    private final ArrayList<ImageItem> images = new ArrayList<>();
    /**
     * Kept in the order items were ticked. Membership is tested with contains, so ImageItem's
     * equality decides whether a tap selects or deselects an item.
     */
    private final ArrayList<ImageItem> selected = new ArrayList<>();
    private GridAdapter adapter;
    private TextView tvDone;
    /**
     * Side of each cell in pixels: a third of the screen width, e.g. 1080 / 3 = 360. Integer
     * division drops any remainder.
     */
    private int itemSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        imagePicker = ImagePicker.getInstance();
        // Falls back to a GlideImageLoader when no loader has been set on the shared ImagePicker.
        imageLoader = imagePicker.getImageLoader() != null ? imagePicker.getImageLoader() : new GlideImageLoader();
        itemSize = getResources().getDisplayMetrics().widthPixels / 3;
        tvDone = (TextView) findViewById(R.id.image_grid_done);
        findViewById(R.id.image_grid_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        GridView gridView = (GridView) findViewById(R.id.image_grid);
        adapter = new GridAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        // Before anything is picked, this shows 完成(0/limit) and disables the button.
        updateDone();
        // The query runs off the main thread. Only its result is handed back through
        // runOnUiThread, so images and the adapter are touched on the UI thread alone.
        new Thread() {
            @Override
            public void run() {
                final ArrayList<ImageItem> found = queryImages();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        images.clear();
                        images.addAll(found);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }.start();
    }

    /**
     * Reads every image row from external storage, newest first, and skips rows whose DATA path is
     * null or no longer points to a file. A RuntimeException during the query or the reads ends
     * the loop and returns whatever was collected so far. The cursor is closed either way.
     */
    private ArrayList<ImageItem> queryImages() {
        ArrayList<ImageItem> list = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_ADDED};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            // query may return null, and then the list comes back empty.
            while (cursor != null && cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                // Columns are read by their index in projection, so reordering projection means
                // changing these indices too.
                item.path = cursor.getString(1);
                if (item.path == null || !new File(item.path).isFile()) {
                    continue;
                }
                item.name = cursor.getString(0);
                item.size = cursor.getLong(2);
                item.width = cursor.getInt(3);
                item.height = cursor.getInt(4);
                item.mimeType = cursor.getString(5);
                item.addTime = cursor.getLong(6);
                list.add(item);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    private void updateDone() {
        // For example, two picks with a limit of 9 show 完成(2/9).
        tvDone.setText("完成(" + selected.size() + "/" + imagePicker.getSelectLimit() + ")");
        // An empty selection cannot be finished from here; back is the only way out without a
        // result.
        tvDone.setEnabled(!selected.isEmpty());
    }

    /**
     * Returns true, and shows a toast, when the selection is already at the limit. It is checked
     * before every add, including a tap on the camera cell.
     */
    private boolean limitReached() {
        if (selected.size() >= imagePicker.getSelectLimit()) {
            Toast.makeText(this, "最多选择" + imagePicker.getSelectLimit() + "张图片", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, selected);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With the camera cell at position 0, position 1 maps to index 0 in images.
        if (imagePicker.isShowCamera()) {
            if (position == 0) {
                // A full selection blocks the camera as well, because the photo is added to
                // selected.
                if (!limitReached()) {
                    takePicture();
                }
                return;
            }
            position--;
        }
        ImageItem item = images.get(position);
        // Tapping a picked image removes it even at the limit; only new picks are checked against
        // the limit.
        if (selected.contains(item)) {
            selected.remove(item);
        } else if (!limitReached()) {
            selected.add(item);
        }
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void takePicture() {
        // Without the camera permission, this asks for it and returns. onRequestPermissionsResult
        // calls back here once the permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity guards against devices with no camera app, where startActivityForResult
        // would throw ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied or cancelled request, including an empty grantResults, does nothing.
        if (requestCode == REQUEST_PERMISSION_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePicture();
        }
    }

    /** The camera hands back a small bitmap; it is saved as a JPEG and returned with the selection. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        // Anything other than a Bitmap under the "data" extra is ignored and leaves the screen
        // open.
        Object photo = data.getExtras().get("data");
        if (!(photo instanceof Bitmap)) {
            return;
        }
        Bitmap bitmap = (Bitmap) photo;
        // Prefers the app's external pictures directory and falls back to internal files when that
        // directory is null.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The name is built from the current time in milliseconds.
        File file = new File(dir != null ? dir : getFilesDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG setting. Try-with-resources closes the stream even
            // when compress fails.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Toast.makeText(this, "照片保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        ImageItem item = new ImageItem();
        item.path = file.getAbsolutePath();
        item.name = file.getName();
        item.size = file.length();
        item.width = bitmap.getWidth();
        item.height = bitmap.getHeight();
        item.mimeType = "image/jpeg";
        // Stored in seconds to match the DATE_ADDED values that queried items carry.
        item.addTime = System.currentTimeMillis() / 1000;
        // The limit was checked before the camera opened, so this add stays within it.
        selected.add(item);
        finishWithResult();
    }

    /**
     * Shows images in the grid, led by one extra camera cell when ImagePicker has the camera
     * turned on.
     */
    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size() + (imagePicker.isShowCamera() ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // getView looks items up by position itself, so getItem only returns the position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells keep their layout params; only newly inflated cells are given the
            // fixed height.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemSize));
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.image_grid_image);
            View camera = convertView.findViewById(R.id.image_grid_camera);
            CheckBox check = (CheckBox) convertView.findViewById(R.id.image_grid_check);
            boolean isCamera = imagePicker.isShowCamera() && position == 0;
            // All three visibilities are reset on every bind, because a recycled cell may last
            // have been the camera cell or an image cell.
            camera.setVisibility(isCamera ? View.VISIBLE : View.GONE);
            image.setVisibility(isCamera ? View.GONE : View.VISIBLE);
            check.setVisibility(isCamera ? View.GONE : View.VISIBLE);
            if (!isCamera) {
                // Steps back by one past the camera cell.
                ImageItem item = images.get(imagePicker.isShowCamera() ? position - 1 : position);
                check.setChecked(selected.contains(item));
                imageLoader.displayImage(ImageGridActivity.this, item.path, image, itemSize, itemSize);
            }
            return convertView;
        }
    }
}
