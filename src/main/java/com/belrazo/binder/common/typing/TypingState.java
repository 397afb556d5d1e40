package com.belrazo.binder.common.typing;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belrazo.binder.media.MediaPickTask.PickedImage;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.interactor.FileCreatorImpl;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.common.framework.R;
import com.belrazo.maps.StaticMap;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat's button panel (below the input): it belongs to one binder, adds a file or a photo
 * picked on the device to it, hands the device's place (a map picture) to its host as a location
 * file, and tells its host when a binder named in its arguments is to be opened.
 */
public class TypingState extends Fragment {

    /** The screen the panel works for. */
    public interface Host {
        void openBinder(String binderId);

        /** The picture of a place (its tags: latitude, longitude, address) goes up under that name. */
        void createLocationFile(PickedImage image, String name);
    }

    private static final String ARG_BINDER_ID = "binder_id";
    private static final String ARG_OPEN_BINDER_ID = "open_binder_id";
    private static final String ARG_SHOW_ALL = "show_all";

    private Host host;

    public static TypingState newInstance(Host host, String binderId, boolean showAll) {
        TypingState fragment = new TypingState();
        Bundle args = new Bundle();
        args.putString(ARG_BINDER_ID, binderId);
        args.putBoolean(ARG_SHOW_ALL, showAll);
        fragment.setArguments(args);
        fragment.host = host;
        return fragment;
    }

    public void setHost(Host host) {
        this.host = host;
    }

    private static final String TAG = "TypingState";
    private static final int REQUEST_FILE = 1;
    private static final int REQUEST_PHOTO = 2;
    private static final int REQUEST_LOCATION = 3;
    /** The size of a place's map picture. */
    private static final int MAP_WIDTH = 640;
    private static final int MAP_HEIGHT = 360;

    private final PermissionHelper permissionHelper = PermissionHelper.create(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        addPickButton(layout, R.id.btn_attach_file, R.string.chat_attach_file, "*/*", REQUEST_FILE);
        addPickButton(layout, R.id.btn_attach_photo, R.string.chat_attach_photo, "image/*", REQUEST_PHOTO);
        Button location = new Button(layout.getContext());
        location.setId(R.id.btn_attach_location);
        location.setText(R.string.chat_attach_location);
        location.setOnClickListener(v -> permissionHelper.requestPermissions(getActivity(),
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION, code -> addLocation()));
        layout.addView(location);
        return layout;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The device's last known place goes to the host as a location file: a map picture of it,
     * named by its address (by its coordinates when the device finds no address).
     */
    private void addLocation() {
        LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        Location place = null;
        for (String provider : manager.getProviders(true)) {
            if (place == null) {
                place = manager.getLastKnownLocation(provider);
            }
        }
        if (place == null || host == null) {
            Log.w(TAG, "addLocation: no place known or no host");
            ToastUtils.showError(getContext(), R.string.Something_went_wrong);
            return;
        }
        Map<String, String> tags = new HashMap<>();
        tags.put("latitude", String.valueOf(place.getLatitude()));
        tags.put("longitude", String.valueOf(place.getLongitude()));
        String name = place.getLatitude() + "," + place.getLongitude();
        try {
            List<Address> found = new Geocoder(getContext()).getFromLocation(place.getLatitude(), place.getLongitude(), 1);
            if (found != null && !found.isEmpty() && found.get(0).getAddressLine(0) != null) {
                name = found.get(0).getAddressLine(0);
                tags.put("address", name);
            }
            PickedImage image = new PickedImage();
            image.imagePath = StaticMap.render(place.getLatitude(), place.getLongitude(), MAP_WIDTH, MAP_HEIGHT,
                    new File(getContext().getCacheDir(), "location.png")).getPath();
            image.path = image.imagePath;
            image.width = MAP_WIDTH;
            image.height = MAP_HEIGHT;
            image.extras = tags;
            host.createLocationFile(image, name + ".geo");
        } catch (IOException e) {
            Log.w(TAG, "addLocation: {}", e.toString());
            ToastUtils.showError(getContext(), R.string.Something_went_wrong);
        }
    }

    /** A button that asks the device for a document of that type. */
    private void addPickButton(LinearLayout layout, int id, int label, final String type, final int requestCode) {
        Button button = new Button(layout.getContext());
        button.setId(id);
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType(type).addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(pick, requestCode);
            }
        });
        layout.addView(button);
    }

    /** The picked document is added to the binder: a photo as an image file. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        addDocument(data.getData(), requestCode == REQUEST_PHOTO);
    }

    /** A document of the device (or another app's) copied to the app's cache and added to the binder. */
    public void addDocument(Uri uri, boolean photo) {
        File file = copyToCache(uri);
        if (file == null) {
            ToastUtils.showError(getContext(), R.string.file_not_support);
            return;
        }
        FileCreatorImpl creator = new FileCreatorImpl();
        BinderObject binder = new BinderObject();
        binder.setObjectId(getArguments().getString(ARG_BINDER_ID));
        creator.setBinder(binder);
        BaseApi.Callback<BinderFile> logged = new BaseApi.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile result) {
                Log.i(TAG, "added {}", result == null ? null : result.getId());
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.w(TAG, "adding failed: {} {}", errorCode, errorMessage);
            }
        };
        if (photo) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), bounds);
            creator.createImageFile(null, file.getPath(), file.getName(), bounds.outWidth, bounds.outHeight,
                    null, null, false, logged);
        } else {
            creator.uploadResourceFile(null, file.getPath(), file.getName(), false, logged);
        }
    }

    /** The document's bytes in a cache file of its name; null when it cannot be read. */
    private File copyToCache(Uri uri) {
        String name = uri.getLastPathSegment();
        Cursor cursor = getContext().getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        File file = new File(getContext().getCacheDir(), new File(name).getName());
        try (InputStream in = getContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot read {}: {}", uri, e.toString());
            return null;
        }
    }

    /** Opens the binder the arguments name (once), when there is one and a host to open it. */
    public void openBinderFromExtra() {
        Bundle args = getArguments();
        if (args == null || host == null) {
            return;
        }
        String binderId = args.getString(ARG_OPEN_BINDER_ID);
        if (binderId != null) {
            args.remove(ARG_OPEN_BINDER_ID);
            host.openBinder(binderId);
        }
    }
}
