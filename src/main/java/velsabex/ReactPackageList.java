/*
 * Assembles the React Native packages whose native modules and views the app registers, creating
 * each one anew on every call. The list starts with the core package and adds device info, web
 * view, gestures, animation, camera, storage, document and file access, PDF, sketching, maps,
 * permissions, image picking, location, slider, localization and SVG, followed by the remaining
 * entries below.
 */
package velsabex;

import com.ReactNativeBlobUtil.ReactNativeBlobUtilPackage;
import com.agontuk.RNFusedLocation.RNFusedLocationPackage;
import com.airbnb.android.react.maps.MapsPackage;
import com.facebook.react.ReactPackage;
import com.horcrux.svg.SvgPackage;
import com.imagepicker.ImagePickerPackage;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.ixlalix.operations.reactnative.nativeui.cortex.CortexScanningPackage;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;
import com.reactnativecommunity.netinfo.NetInfoPackage;
import com.reactnativecommunity.slider.ReactSliderPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.reactnativedocumentpicker.DocumentPickerPackage;
import com.rnfs.RNFSPackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.swmansion.reanimated.ReanimatedPackage;
import com.terrylinla.rnsketchcanvas.SketchCanvasPackage;
import com.th3rdwave.safeareacontext.SafeAreaContextPackage;
import com.zoontek.rnlocalize.RNLocalizePackage;
import com.zoontek.rnpermissions.RNPermissionsPackage;

import com.facebook.react.shell.MainReactPackage;
import extrapackages.ReactPackageWrapper;

import java.util.ArrayList;
import java.util.List;

import org.reactnative.camera.RNCameraPackage;
import org.wonday.pdf.RNPDFPackage;

public class ReactPackageList {

    public static List<ReactPackage> getPackages(){

        // A new mutable list on each call, so a caller can add or remove entries without affecting
        // what later calls return.
        final List<ReactPackage> packages = new ArrayList<>();

        // MainReactPackage supplies React Native's built-in core modules and view managers; every
        // other entry adds to that set.
        packages.add(new MainReactPackage());
        packages.add(new CortexScanningPackage());
        packages.add(new RNDeviceInfo());
        packages.add(new RNCWebViewPackage());
        packages.add(new RNGestureHandlerPackage());
        packages.add(new ReanimatedPackage());
        packages.add(new RNCameraPackage());
        packages.add(new SafeAreaContextPackage());
        packages.add(new AsyncStoragePackage());
        packages.add(new DocumentPickerPackage());
        packages.add(new NetInfoPackage());
        packages.add(new ReactNativeBlobUtilPackage());
        packages.add(new RNPDFPackage());
        packages.add(new SketchCanvasPackage());
        packages.add(new MapsPackage());
        packages.add(new RNPermissionsPackage());
        packages.add(new ImagePickerPackage());
        packages.add(new RNFusedLocationPackage());
        packages.add(new ReactSliderPackage());
        packages.add(new RNLocalizePackage());
        packages.add(new SvgPackage());
        packages.add(new RNFSPackage());
        packages.add(new ReactPackageWrapper());
        packages.add(new com.anttivuor.startactivityforresult.a_2());

        return packages;
    }
}
