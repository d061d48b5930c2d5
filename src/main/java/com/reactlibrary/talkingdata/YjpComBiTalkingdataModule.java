/*
 * Bridges JavaScript analytics calls to YJPAgent. registerBITalkingData initializes the agent with
 * optional cache limits and supplies an OkHttp-backed fetcher for remote configuration. The page
 * and event methods convert their ReadableMap parameters into string maps via beanToMap, then wrap
 * them in PageBaseArg or EvenBaseArg. uploadLocalSessionDataFile asks the agent to report, and
 * none of the tracking methods check that registration happened first.
 */
package com.reactlibrary.talkingdata;

import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.teldalia.analytics.ConfigBean;
import com.teldalia.analytics.EvenBaseArg;
import com.teldalia.analytics.PageBaseArg;
import com.teldalia.analytics.YJPAgent;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class YjpComBiTalkingdataModule extends ReactContextBaseJavaModule {

  private final ReactApplicationContext reactContext;

  /**
   * Round-trips the map through JSON with Gson to get a Map<String, String>: toHashMap, then
   * toJson, then fromJson with a string-valued type. {"shop":"A1"} becomes {shop=A1}; a null
   * eventParam or any conversion exception is caught and yields null, which is then passed on to
   * the agent.
   */
  private Map<String, String> beanToMap(ReadableMap eventParam){
    Map<String, String> map= null;
    try {
      Gson gson = new Gson();
      String param = gson.toJson(eventParam.toHashMap());
      Type typeMapNews= new TypeToken<Map<String, String >>() {}.getType();
      map =new Gson().fromJson(param,typeMapNews);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return map;
  }

  public YjpComBiTalkingdataModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    return "YjpComBiTalkingdata";
  }

  @ReactMethod
  public void registerBITalkingData(String appId, Integer cacheAmount, Integer cacheSeconds) {
    try {
      ConfigBean configBean = new ConfigBean();
      if (cacheAmount != null) {
        configBean.setCache_amount(cacheAmount);
      }
      if(cacheSeconds != null){
        configBean.setCache_seconds(cacheSeconds);
      }
      YJPAgent.init(reactContext, appId, false, configBean, null);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Runs even when init threw, since it sits outside the try; the agent supplies the URL and
    // receives the body through result.
    YJPAgent.configFromSever(new YJPAgent.IRequest() {
      @Override
      public void get(String url, YJPAgent.IResult result) {
        Request request = new Request.Builder().url(url).get().build();
        // A new client is built for every request, and the call runs asynchronously on OkHttp's
        // threads.
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
          @Override
          public void onFailure(Call call, IOException e) {
          }

          @Override
          public void onResponse(Call call, Response response) throws IOException {
            // string() reads the whole body, and the text goes to the agent unparsed.
            String json = response.body().string();
            result.onSuccess(json);
          }
        });
      }
    });

  }

  @ReactMethod
  public void startTackPageWithPageId(String pageId, String pageName, String is_back, ReadableMap eventParam) {
    Map<String, String> param = beanToMap(eventParam);
    PageBaseArg pageBaseArg = new PageBaseArg(pageId, param);
    YJPAgent.onPageStart(pageBaseArg);
  }

  @ReactMethod
  public void endTracPageWithPageId(String pageId, String pageName, String is_back, ReadableMap eventParam) {
    Map<String, String> param = beanToMap(eventParam);
    PageBaseArg pageBaseArg = new PageBaseArg(pageId, param);
    YJPAgent.onPageEnd(pageBaseArg);
  }

  @ReactMethod
  public void postEventWithEventId(String pageId, String eventId, String pageName, ReadableMap eventParam) {
    Map<String, String> param = beanToMap(eventParam);
    // The event name is sent as an empty string and pageName is dropped.
    EvenBaseArg evenBaseArg = new EvenBaseArg(eventId, "", pageId, param);
    YJPAgent.onEvent(evenBaseArg);
  }

  @ReactMethod
  public void uploadLocalSessionDataFile() {
    YJPAgent.report();
  }

  @ReactMethod
  public void postEventWithEvent(String eventId, String eventName, ReadableMap eventParam) {
    // Logs the raw ReadableMap before conversion, whereas tracePageWithPage logs the converted
    // map.
    Log.d("BiTalkingdata", "postEventWithEvent:" + eventParam);
    Map<String, String> param = beanToMap(eventParam);
    EvenBaseArg evenBaseArg = new EvenBaseArg(eventId, eventName, param);
    YJPAgent.onEvent(evenBaseArg);
  }

  @ReactMethod
  public void tracePageWithPage(ReadableMap eventParam) {
    Map<String, String> param = beanToMap(eventParam);
    Log.d("BiTalkingdata", "tracePageWithPage:" + param);
    // Every call is sent with the fixed event id "trace_page" and a fixed name, so the page
    // identity comes only from eventParam.
    EvenBaseArg evenBaseArg = new EvenBaseArg("trace_page", "页面追踪", param);
    YJPAgent.onEvent(evenBaseArg);
  }
}
