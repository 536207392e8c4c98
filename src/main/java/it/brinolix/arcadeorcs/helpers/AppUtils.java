/*
 * Static helpers shared across the game. They convert a libGDX Pixmap to an Android Bitmap, look
 * up localized saw and wall labels by index, and read level numbers out of JSON. They also animate
 * SizedWidgetGroup actors with relative 0.5 s swingOut moves, append unlock records to JSON lists
 * in the game's preferences, and open the Android share chooser for an image or text. Label
 * lookups and unlock writes go through the MainGame singleton, so it must exist before they are
 * called.
 */
package it.brinolix.arcadeorcs.helpers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.StreamUtils;

import it.brinolix.arcadeorcs.MainGame;
import it.brinolix.arcadeorcs.R;
import it.brinolix.arcadeorcs.ui.SizedWidgetGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    private static final Random random   = new Random();
    private static final GlyphLayout glyphLayout  = new GlyphLayout();
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");


    /**
     * Encodes the pixmap to PNG in memory with libGDX, then decodes those bytes with
     * BitmapFactory. The writer buffer starts at width*height bytes, so a 256x128 pixmap gives
     * 32768. The pixmap is disposed here, so the caller must not use it afterwards. A PNG write
     * failure propagates as IOException before the pixmap is disposed.
     */
    public static Bitmap toBitmap(Pixmap pixmap) throws IOException {
        PixmapIO.PNG writer = new PixmapIO.PNG(pixmap.getWidth() * pixmap.getHeight());
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        writer.write(output, pixmap);
        byte[] imageAsBytes = output.toByteArray();
        StreamUtils.closeQuietly(output);
        writer.dispose();
        pixmap.dispose();
        return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
    }

    /**
     * Maps indexes 1 to 16 to the label_sawN string resources. Any other index, including 0 and
     * negatives, returns an empty string instead of throwing.
     */
    public static String getSawLabel(int i) {
        switch (i) {
            case 1:
                return MainGame.getInstance().getString(R.string.label_saw1);
            case 2:
                return MainGame.getInstance().getString(R.string.label_saw2);
            case 3:
                return MainGame.getInstance().getString(R.string.label_saw3);
            case 4:
                return MainGame.getInstance().getString(R.string.label_saw4);
            case 5:
                return MainGame.getInstance().getString(R.string.label_saw5);
            case 6:
                return MainGame.getInstance().getString(R.string.label_saw6);
            case 7:
                return MainGame.getInstance().getString(R.string.label_saw7);
            case 8:
                return MainGame.getInstance().getString(R.string.label_saw8);
            case 9:
                return MainGame.getInstance().getString(R.string.label_saw9);
            case 10:
                return MainGame.getInstance().getString(R.string.label_saw10);
            case 11:
                return MainGame.getInstance().getString(R.string.label_saw11);
            case 12:
                return MainGame.getInstance().getString(R.string.label_saw12);
            case 13:
                return MainGame.getInstance().getString(R.string.label_saw13);
            case 14:
                return MainGame.getInstance().getString(R.string.label_saw14);
            case 15:
                return MainGame.getInstance().getString(R.string.label_saw15);
            case 16:
                return MainGame.getInstance().getString(R.string.label_saw16);
            default:
                return "";
        }
    }

    /**
     * Same 1 to 16 mapping as getSawLabel, but for the label_sawLockN resources. Out-of-range
     * indexes give an empty string.
     */
    public static String getSawLockLabel(int i) {
        switch (i) {
            case 1:
                return MainGame.getInstance().getString(R.string.label_sawLock1);
            case 2:
                return MainGame.getInstance().getString(R.string.label_sawLock2);
            case 3:
                return MainGame.getInstance().getString(R.string.label_sawLock3);
            case 4:
                return MainGame.getInstance().getString(R.string.label_sawLock4);
            case 5:
                return MainGame.getInstance().getString(R.string.label_sawLock5);
            case 6:
                return MainGame.getInstance().getString(R.string.label_sawLock6);
            case 7:
                return MainGame.getInstance().getString(R.string.label_sawLock7);
            case 8:
                return MainGame.getInstance().getString(R.string.label_sawLock8);
            case 9:
                return MainGame.getInstance().getString(R.string.label_sawLock9);
            case 10:
                return MainGame.getInstance().getString(R.string.label_sawLock10);
            case 11:
                return MainGame.getInstance().getString(R.string.label_sawLock11);
            case 12:
                return MainGame.getInstance().getString(R.string.label_sawLock12);
            case 13:
                return MainGame.getInstance().getString(R.string.label_sawLock13);
            case 14:
                return MainGame.getInstance().getString(R.string.label_sawLock14);
            case 15:
                return MainGame.getInstance().getString(R.string.label_sawLock15);
            case 16:
                return MainGame.getInstance().getString(R.string.label_sawLock16);
            default:
                return "";
        }
    }

    /**
     * Maps indexes 1 to 16 to the label_wallN resources and returns an empty string for anything
     * else.
     */
    public static String getWallLabel(int i) {
        switch (i) {
            case 1:
                return MainGame.getInstance().getString(R.string.label_wall1);
            case 2:
                return MainGame.getInstance().getString(R.string.label_wall2);
            case 3:
                return MainGame.getInstance().getString(R.string.label_wall3);
            case 4:
                return MainGame.getInstance().getString(R.string.label_wall4);
            case 5:
                return MainGame.getInstance().getString(R.string.label_wall5);
            case 6:
                return MainGame.getInstance().getString(R.string.label_wall6);
            case 7:
                return MainGame.getInstance().getString(R.string.label_wall7);
            case 8:
                return MainGame.getInstance().getString(R.string.label_wall8);
            case 9:
                return MainGame.getInstance().getString(R.string.label_wall9);
            case 10:
                return MainGame.getInstance().getString(R.string.label_wall10);
            case 11:
                return MainGame.getInstance().getString(R.string.label_wall11);
            case 12:
                return MainGame.getInstance().getString(R.string.label_wall12);
            case 13:
                return MainGame.getInstance().getString(R.string.label_wall13);
            case 14:
                return MainGame.getInstance().getString(R.string.label_wall14);
            case 15:
                return MainGame.getInstance().getString(R.string.label_wall15);
            case 16:
                return MainGame.getInstance().getString(R.string.label_wall16);
            default:
                return "";
        }
    }

    /**
     * Maps indexes 1 to 16 to the label_wallLockN resources and returns an empty string for
     * anything else.
     */
    public static String getWallLockLabel(int i) {
        switch (i) {
            case 1:
                return MainGame.getInstance().getString(R.string.label_wallLock1);
            case 2:
                return MainGame.getInstance().getString(R.string.label_wallLock2);
            case 3:
                return MainGame.getInstance().getString(R.string.label_wallLock3);
            case 4:
                return MainGame.getInstance().getString(R.string.label_wallLock4);
            case 5:
                return MainGame.getInstance().getString(R.string.label_wallLock5);
            case 6:
                return MainGame.getInstance().getString(R.string.label_wallLock6);
            case 7:
                return MainGame.getInstance().getString(R.string.label_wallLock7);
            case 8:
                return MainGame.getInstance().getString(R.string.label_wallLock8);
            case 9:
                return MainGame.getInstance().getString(R.string.label_wallLock9);
            case 10:
                return MainGame.getInstance().getString(R.string.label_wallLock10);
            case 11:
                return MainGame.getInstance().getString(R.string.label_wallLock11);
            case 12:
                return MainGame.getInstance().getString(R.string.label_wallLock12);
            case 13:
                return MainGame.getInstance().getString(R.string.label_wallLock13);
            case 14:
                return MainGame.getInstance().getString(R.string.label_wallLock14);
            case 15:
                return MainGame.getInstance().getString(R.string.label_wallLock15);
            case 16:
                return MainGame.getInstance().getString(R.string.label_wallLock16);
            default:
                return "";
        }
    }

    /**
     * Collects the int "level" field of each array element in order. A JSONException ends the loop
     * and returns what was gathered so far. For example, [{"level":3},{"x":1},{"level":5}] yields
     * [3], because the second element has no "level".
     */
    public static ArrayList<Integer> parseLevels(JSONArray jArray) {
        ArrayList<Integer> levels = new ArrayList<>();
        try {
            for (int i = 0; i < jArray.length(); i++) levels.add(jArray.getJSONObject(i).getInt("level"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return levels;
    }

    /**
     * Moves the widget down by one and a half times its height, relative to wherever it is. A
     * 200-high widget travels 300 units down over 0.5 s.
     */
    public static void hideDown(SizedWidgetGroup widget){
        widget.addAction(Actions.moveBy(0,-(widget.getHeight() * 1.5f),0.5f, Interpolation.swingOut));
    }

    /**
     * The offset is computed from the current y when this is called. A move already running can
     * therefore make it end somewhere other than y. From y=500 with target 100 it moves by -400;
     * if the widget is below the target, the negative of a negative moves it up.
     */
    public static void slideDownTo(SizedWidgetGroup widget, float y){
        widget.addAction(Actions.moveBy(0, -(widget.getY() - y),0.5f, Interpolation.swingOut));
    }

    /**
     * Mirror of hideDown: moves up by 1.5 times the widget's height over 0.5 s.
     */
    public static void hideUp(SizedWidgetGroup widget){
        widget.addAction(Actions.moveBy(0,widget.getHeight() * 1.5f,0.5f, Interpolation.swingOut));
    }

    /**
     * Same computation as slideDownTo: the relative offset is taken from the widget's y at call
     * time.
     */
    public static void slideDownToY(SizedWidgetGroup widget, float y){
        widget.addAction(Actions.moveBy(0, -(widget.getY() - y),0.5f, Interpolation.swingOut));
    }

    /**
     * Offset is taken from the x at call time. A widget at x=300 with target 50 moves by -250; a
     * target to the right moves it right instead.
     */
    public static void slideLeftTo(SizedWidgetGroup widget, float x){
        widget.addAction(Actions.moveBy(-(widget.getX() - x),0,0.5f, Interpolation.swingOut));
    }

    /**
     * Same computation as slideLeftTo.
     */
    public static void slideLeftToX(SizedWidgetGroup widget, float x){
        widget.addAction(Actions.moveBy(-(widget.getX() - x),0,0.5f, Interpolation.swingOut));
    }

    /**
     * Appends {"saw": sawIndex} to the JSON list stored under "sawopen", starting from "[]" when absent.
     * Repeated values are appended again. commit() writes synchronously.
     */
    public static void addOpenedSaw(int sawIndex) {
        try {
            // If the stored string is not valid JSON, the parse throws, the exception is caught
            // below, and the preference is left unchanged.
            JSONArray sawOpen = new JSONArray(MainGame.getInstance().getPreferences().getString("sawopen", "[]"));
            JSONObject saw = new JSONObject();
            saw.put("saw", sawIndex);
            sawOpen.put(sawOpen.length(),saw);
            MainGame.getInstance().getPreferences().edit().putString("sawopen", sawOpen.toString()).commit();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors addOpenedSaw using the "wallopen" list and the key "wall". Repeated indexes are
     * appended again, and a parse failure leaves the stored value untouched.
     */
    public static void addOpenedWall(int wallIndex) {
        try {
            JSONArray wallOpen = new JSONArray(MainGame.getInstance().getPreferences().getString("wallopen", "[]"));
            JSONObject wall = new JSONObject();
            wall.put("wall", wallIndex);
            wallOpen.put(wallOpen.length(),wall);
            MainGame.getInstance().getPreferences().edit().putString("wallopen", wallOpen.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes the bitmap as a full-quality PNG to cache/images/image.png and turns that file into a
     * content URI through FileProvider. It then opens a chooser to send it as an image. The
     * authority string must match the provider declared for the app, with a path covering the
     * cache "images" folder. Stream errors propagate as IOException.
     */
    public static void shareImage(Context context, Bitmap bitmap) throws IOException {
        //create sharing image
        File imagePath = new File(context.getCacheDir(), "images");
        // Creates the folder when missing; the return value, which is false when the folder
        // already exists, is ignored.
        imagePath.mkdirs();
        FileOutputStream fos = new FileOutputStream(imagePath + "/image.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.close();
        imagePath.delete();

        imagePath = new File(context.getCacheDir(), "images");
        // FileProvider.getUriForFile throws IllegalArgumentException when the file is not under a
        // path configured for this authority.
        Uri imageUri = FileProvider.getUriForFile(context, "it.brinolix.arcadeorcs.fileprovider", new File(imagePath, "image.png"));
        if (imageUri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            // Without this read grant, the app that receives the content URI cannot open the
            // image.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            context.startActivity(Intent.createChooser(shareIntent, "Share scores"));
        }
        imagePath.delete();
    }



    /**
     * Sends plain text with the title as the subject, and labels the chooser "Share: " plus that
     * title. FLAG_ACTIVITY_NEW_DOCUMENT lets the share target open as its own document task.
     */
    public static void shareText(Context context, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, "Share: " + title));
    }

}
