package com.facebook.react;

import android.app.Application;

import com.reactlibrary.bdocr.YjpComOcrBaiduPackage;
import com.reactlibrary.print.YjpComPrintPackage;
import com.reactlibrary.signin.YjpComSignInPackage;
import com.reactlibrary.talkingdata.YjpComBiTalkingdataPackage;
import com.reactlibrary.ufile.YjpComUploadUfilePackage;
import com.reactlibrary.watermaker.YjpComWatermarkPackage;
import com.reactlibrary.yjp.deviceid.YjpComDeviceidPackage;
import com.reactlibrary.yjp.exam.YjpComExamPackage;
import com.reactlibrary.yjp.shanyan.YjpComShanyanPackage;
import com.selrara.reactlibrary.YReactLibraryPackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The ReactPackage of each native module library in this app (in React Native apps the build
 * generates this class; here it is written by hand).
 */
public class PackageList {
    private final Application application;

    public PackageList(Application application) {
        this.application = application;
    }

    public List<ReactPackage> getPackages() {
        return new ArrayList<>(Arrays.<ReactPackage>asList(
                new YReactLibraryPackage(),
                new YjpComOcrBaiduPackage(),
                new YjpComUploadUfilePackage(),
                new YjpComWatermarkPackage(),
                new YjpComBiTalkingdataPackage(),
                new YjpComSignInPackage(),
                new YjpComDeviceidPackage(),
                new YjpComPrintPackage(),
                new YjpComShanyanPackage(),
                new YjpComExamPackage()
        ));
    }
}
