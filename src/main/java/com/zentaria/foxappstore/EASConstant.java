/*
 * Wraps one private SharedPreferences file that holds three things: a JSON list of store-installed
 * app records (category ids and names, package name, install time), a comma-separated search
 * history, and a first-install flag. Installed packages are read through PackageManager, and
 * system apps are always filtered out. getEduStoreAppInfos joins those installed apps with the
 * saved records by package name. saveAppPackageName appends one record, resetAppPackageName
 * replaces the whole list, and clearMyPackage drops records whose package is no longer installed.
 * Every write rebuilds the full stored string and commits it synchronously.
 */
package com.zentaria.foxappstore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

import com.brasavel.jsonHelper.JsonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class EASConstant
{
    /**
     * Used for every preferences and PackageManager call, so it must be non-null before any method
     * runs.
     */
    private Context context = null;
    private final String EDU_APP_STORE_SHARED_PREFERENCES="edu_app_stroe_share_sharedpreferences"; //保存本机应用包名的本地数据文件name
    private final String SHARED_MY_APP_PACKAGE_NAMES= "shared_my_apps"; //保存所有本机应用包名的Json字符串的key
    private final String SHARED_FIRST_INSTALL_APP_STORE = "share_first_install_app_store";
    private final String PACKAGES_KEY="pckgs"; //Json字符串中应用包列表的key
    
    /**
     * The stored value is the search keys joined with commas, with a trailing comma, newest first.
     */
    private final String KEYS_HISTORY="share_keys_history";
    
    /**
     * Inner, non-static class, so each instance is tied to an EASConstant. getSystemAppInfos fills
     * the name, package, icon and time; getEduStoreAppInfos adds the category fields.
     */
    public class EcoAppInfo {
        public int cateId = 0;
        public int parentCateId = 0;
        public String cateName = "";
        public String parentCateName = "";
        public String appName = "";
        public String packageName = "";
        public Drawable appIcon = null;
        /**
         * Private, but the outer class sets it directly. Its value is the last update time, or the
         * first install time when the update time is zero.
         */
        private Long lastInstallTime;
    }
    
    public EASConstant(Context context)
    {
        this.context = context;
    }
    
    /**
     *<p>功能描述：获取本地保存的APP包信息<p>
     */
    public List<Map<String, Object>> getShareAppPackageName()
    {
        SharedPreferences sp = context.getSharedPreferences(EDU_APP_STORE_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        String packagesJson = sp.getString(SHARED_MY_APP_PACKAGE_NAMES, "");
        List<Map<String, Object>> packages = new ArrayList<Map<String,Object>>();
        // When nothing is stored, an empty list is returned without parsing.
        if(packagesJson.length() == 0){
            return packages;
        }
        try{
            JSONObject jo = new JSONObject(packagesJson);
            Map<String, Object> map = new HashMap<String, Object>();
            // Unchecked cast: this relies on JsonHelper turning the array under PACKAGES_KEY into
            // a list of maps, one map per saved record.
            packages = (List<Map<String, Object>>) JsonHelper.jsonObjectToMap(jo,map).get(PACKAGES_KEY);
        }catch(JSONException e){
            // Malformed stored JSON is treated the same as having no data.
            return packages;
        }
        return packages;
    }
    
    /**
     *<p>功能描述：读取手机上符合条件的APP（非系统应用）<p>
     */
    public List<EcoAppInfo> getSystemAppInfos()
    {
        ArrayList<EcoAppInfo> appList = new ArrayList<EcoAppInfo>();
        // Flags 0 request only the basic package fields, which include applicationInfo and the
        // install and update times used below.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++)
        {
            PackageInfo packageInfo = packages.get(i);
            EcoAppInfo tmpInfo = new EcoAppInfo();
            tmpInfo.appName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
            tmpInfo.packageName = packageInfo.packageName;
            tmpInfo.appIcon = packageInfo.applicationInfo.loadIcon(context.getPackageManager());
            long firstInstallTime = packageInfo.firstInstallTime;
            // 没有更新时间时使用首次安装时间
            long lastUpdateTime = packageInfo.lastUpdateTime;
            if (lastUpdateTime == 0) {
                tmpInfo.lastInstallTime = firstInstallTime;
            } else {
                tmpInfo.lastInstallTime = lastUpdateTime;
            }

            // Only display the non-system app info
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
            {
                // The label and icon above are loaded for every package, but only packages without
                // FLAG_SYSTEM are returned.
                appList.add(tmpInfo);
            }
        }
        return appList;
    }
    
    public List<EcoAppInfo> getEduStoreAppInfos()
    {
        List<EcoAppInfo> systemPackageInfo = getSystemAppInfos();//手机上APP信息
        List<Map<String,Object>> sharePackageInfo = getShareAppPackageName(); //本地记录的APP信息
        // Installed apps are indexed by package name so each saved record is matched in one
        // lookup.
        Map<String, EcoAppInfo> packageInfoByName = new HashMap<String, EcoAppInfo>();
        for(EcoAppInfo item:systemPackageInfo){
            packageInfoByName.put(item.packageName, item);
        }
        
        ArrayList<EcoAppInfo> storeApks = new ArrayList<EcoAppInfo>();
        // Saved records whose package is no longer installed are skipped. If one package was saved
        // under two categories, the same EcoAppInfo object is added twice, and both entries show
        // the fields of the later record.
        for(Map<String, Object> item:sharePackageInfo){
            String pckgName = item.get("packageName").toString();
            if(packageInfoByName.containsKey(pckgName)){
                EcoAppInfo info = packageInfoByName.get(pckgName);
                // The value is concatenated with an empty string before parsing, so an Integer or
                // a numeric String both work. A missing key becomes "null", and parseInt then
                // throws NumberFormatException.
                info.cateId =Integer.parseInt(""+item.get("cateId")) ;
                info.parentCateId=Integer.parseInt(""+item.get("parentCateId"));
                info.cateName=""+item.get("cateName");
                info.parentCateName=""+item.get("parentCateName");
                // The saved install time replaces the PackageManager time that was set in
                // getSystemAppInfos.
                info.lastInstallTime = Long.parseLong(item.get("lastInstallTime").toString());
                storeApks.add(info);
            }
        }
        return storeApks;
    }
    
    /**
     *<p>功能描述：读取手机上APP的packagename<p>
     */
    public List<String> getSystemPackageNames()
    {
        // This uses the same non-system filter as getSystemAppInfos but collects only package
        // names, so no labels or icons are loaded.
        ArrayList<String>packageList = new ArrayList<String>();
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for(int i = 0; i < packages.size(); i++)
        {
            PackageInfo packageInfo = packages.get(i);

            // Only display the non-system app info
            if((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
            {
                packageList.add(packageInfo.packageName);
            }
        }
        return packageList;
    }

    /**
     *<p>功能描述：将手机上APP的packagename以Json格式保存到文件<p>
     */
    public void saveAppPackageName(int cateId, int parentCateId, String cateName, String parentCateName, String packageName, long lastInstallTime)
    {
        // The stored list is read before the empty-name check, but nothing is written when
        // packageName is empty.
        SharedPreferences sp = context.getSharedPreferences(EDU_APP_STORE_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        String packagesJson = sp.getString(SHARED_MY_APP_PACKAGE_NAMES, "");
        if(packageName.length() == 0){
            return;
        }
        Map<String,Object> map = new HashMap<String,Object>();
        List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
        // If the stored string fails to parse, the error is printed and list stays empty. The
        // later write then stores only the new record.
        if( packagesJson.length()!=0 ){
            try {
                JSONObject jo = new JSONObject(packagesJson);
                map = JsonHelper.jsonObjectToMap(jo,map);
                list = (List<Map<String, Object>>) map.get(PACKAGES_KEY);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        Map<String, Object> currAppInfo = new HashMap<String, Object>();
        currAppInfo.put("cateId", cateId);
        currAppInfo.put("parentCateId", parentCateId);
        currAppInfo.put("cateName", cateName);
        currAppInfo.put("parentCateName", parentCateName);
        currAppInfo.put("packageName", packageName);
        currAppInfo.put("lastInstallTime", lastInstallTime);
        
        // A record counts as a duplicate only if packageName, cateId and parentCateId all match as
        // strings. For example, with {a, 3, 1} stored, saving (3, 1, "a") returns early, but
        // saving (4, 1, "a") appends a second record for "a".
        for(Map<String, Object> item:list){
            if (item.get("packageName").toString().equals(packageName) && item.get("cateId").toString().equals(""+ cateId) &&item.get("parentCateId").toString().equals(""+ parentCateId)) {
                return;
            }
        }
        list.add(currAppInfo);
        
        map.clear();
        map.put(PACKAGES_KEY, list);
        List<String> appInfoJsonStringColl = new ArrayList<String>();
        // Each record map is serialized by JSONObject, so the int and long values stay numbers in
        // the output.
        for(Map<String, Object> appInfo:list){
            JSONObject jo = new JSONObject(appInfo);
            appInfoJsonStringColl.add(jo.toString());
        }
        
        StringBuilder sBuilder = new StringBuilder();
        // Builds "{pckgs:[r1,r2]}". The last element is appended without a trailing comma and the
        // loop breaks. Here the list always holds at least the new record.
        sBuilder.append("{"+PACKAGES_KEY+":[");
        for (int i = 0; i < appInfoJsonStringColl.size(); i++) {
            if (i == appInfoJsonStringColl.size() - 1) {
                sBuilder.append(appInfoJsonStringColl.get(i));
                break;
            }
            sBuilder.append(appInfoJsonStringColl.get(i) + ",");
        }
        sBuilder.append("]}");
        String jsonString = sBuilder.toString();
        
        // commit writes synchronously, so a read that follows sees the new list.
        sp.edit().putString(SHARED_MY_APP_PACKAGE_NAMES, jsonString).commit();
    }
    
    /**
     *<p>功能描述：重设手机上APP运行后的数据<p>
     *@param packageList
     */
    public void resetAppPackageName(List<Map<String, Object>> packageList)
    {
        // Overwrites the stored list with packageList exactly. An empty list stores "{pckgs:[]}",
        // which getShareAppPackageName then reads back as no records.
        SharedPreferences sp = context.getSharedPreferences(EDU_APP_STORE_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        
        List<String> appInfoJsonStringColl = new ArrayList<String>();
        for(Map<String, Object> appInfo:packageList){
            JSONObject jo = new JSONObject(appInfo);
            appInfoJsonStringColl.add(jo.toString());
        }
        
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("{"+PACKAGES_KEY+":[");
        for (int i = 0; i < appInfoJsonStringColl.size(); i++) {
            if (i == appInfoJsonStringColl.size() - 1) {
                sBuilder.append(appInfoJsonStringColl.get(i));
                break;
            }
            sBuilder.append(appInfoJsonStringColl.get(i) + ",");
        }
        sBuilder.append("]}");
        String jsonString = sBuilder.toString();
        
        sp.edit().putString(SHARED_MY_APP_PACKAGE_NAMES, jsonString).commit();
    }
    
    /**
     * Keeps only the saved records whose trimmed package name is still installed as a non-system
     * app. The list is rewritten even when nothing was removed.
     */
    public void clearMyPackage(){
        List<String>  myPhoneAppPackageNames = getSystemPackageNames();
        List<Map<String, Object>> sharePackages = getShareAppPackageName();
        List<Map<String, Object>> clearPckgs = new ArrayList<Map<String,Object>>();
        
        
        for(Map<String, Object> item:sharePackages){
            // trim here lets a stored name with surrounding spaces still match the installed
            // package name.
            String pckgName = item.get("packageName").toString().trim();
            if(myPhoneAppPackageNames.contains(pckgName)){
                clearPckgs.add(item);
            }
        }
        
        //去除无用数据后
        Map<String,Object> map = new HashMap<String,Object>();
        map.put(PACKAGES_KEY, clearPckgs);
        
        List<String> appInfoJsonStringColl = new ArrayList<String>();
        for(Map<String, Object> appInfo:clearPckgs){
            JSONObject jo = new JSONObject(appInfo);
            appInfoJsonStringColl.add(jo.toString());
        }
        
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("{"+PACKAGES_KEY+":[");
        for (int i = 0; i < appInfoJsonStringColl.size(); i++) {
            if (i == appInfoJsonStringColl.size() - 1) {
                sBuilder.append(appInfoJsonStringColl.get(i));
                break;
            }
            sBuilder.append(appInfoJsonStringColl.get(i) + ",");
        }
        sBuilder.append("]}");
        String jsonString = sBuilder.toString();

        SharedPreferences sp = context.getSharedPreferences(EDU_APP_STORE_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        sp.edit().putString(SHARED_MY_APP_PACKAGE_NAMES, jsonString).commit();
    }

    /**
     *<p>功能描述：保存搜索记录到本地文件<p>
     *@param key
     */
    public void saveSearchKey(String key){
        SharedPreferences sp = context.getSharedPreferences(EDU_APP_STORE_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        String str = sp.getString(KEYS_HISTORY, "");
        // Splitting the trailing-comma string leaves no trailing empty element, and blank entries
        // are also skipped, so "" gives an empty list.
        String[] hisArrays = str.split(",");
        List<String> hisList = new ArrayList<String>();
        for (String pckg : hisArrays) {
            String item = pckg.trim();
            if(item.trim().length()!=0){
                hisList.add(item);
            }
        }
        
        
        // A key that is already present returns early without moving it, so searching an older key
        // again leaves the order unchanged.
        if(hisList.contains(key))
        {
            return;
        }
        else
        {
            // The newest key is inserted at index 0, which gives the newest-first order.
            hisList.add(0, key);
        }
        
        // 保留最近的五条记录，最新的在前
        List<String> newHisList = new ArrayList<String>();
        int idx = 0;
        // Capped at five entries. Stored "c,b,a," plus "d" becomes "d,c,b,a,". Stored "e,d,c,b,a,"
        // plus "f" becomes "f,e,d,c,b,", dropping "a".
        for (int i = 0; i < hisList.size(); i++) {
            newHisList.add(hisList.get(i)) ;
            if(idx == 4)
                break;
            idx++;
        }

        StringBuilder sb = new StringBuilder();
        for (String pckg : newHisList) {
            // A key that contains a comma is split into separate entries on the next read.
            String item = pckg.trim();
            sb.append(item + ",");
        }

        SharedPreferences.Editor editor = sp.edit();
        // The remove and the put are committed one after the other, so the final stored value is
        // the new string.
        editor.remove(KEYS_HISTORY).commit();
        editor.putString(KEYS_HISTORY, sb.toString()).commit();
    }
    
    /**
     * Rewrites the history without key. Entries are unique because saveSearchKey skips duplicates,
     * so removing the first occurrence removes all of them.
     */
    public void removeSearchKey(String key){
        SharedPreferences sp = context.getSharedPreferences(EDU_APP_STORE_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        String str = sp.getString(KEYS_HISTORY, "");
        String[] hisArrays = str.split(",");
        List<String> hisList = new ArrayList<String>();
        for (String pckg : hisArrays) {
            String item = pckg.trim();
            if(item.trim().length()!=0){
                hisList.add(item);
            }
        }
        
        
        // An absent key still rewrites the same content. Removing the only key stores "".
        if(hisList.contains(key))
        {
            hisList.remove(key);
        }
        

        StringBuilder sb = new StringBuilder();
        for (String pckg : hisList) {
            String item = pckg.trim();
            sb.append(item + ",");
        }

        SharedPreferences.Editor editor = sp.edit();
        editor.remove(KEYS_HISTORY).commit();
        editor.putString(KEYS_HISTORY, sb.toString()).commit();
    }
    
    
    /**
     *<p>功能描述：得到搜索记录<p>
     */
    public List<Map<String, Object>> getSearchKeys(){
        // Each non-blank entry becomes a map with the single key "name", in the stored
        // newest-first order.
        SharedPreferences sp = context.getSharedPreferences(EDU_APP_STORE_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        String str = sp.getString(KEYS_HISTORY, "");
        String[] hisArrays = str.split(",");
        List<Map<String, Object>> keys = new ArrayList<Map<String,Object>>();
        for(int i=0;i<hisArrays.length;i++){
            if(hisArrays[i].trim().length()>0){
                Map<String, Object> itemMap = new HashMap<String, Object>();
                itemMap.put("name", hisArrays[i].trim());

                keys.add(itemMap);
            }
        }
        return keys;
    }
    /**
     *<p>功能描述：第一次安装APP时设保存<p>
     *@param isFirstInstall
     */
    public void saveIsFirstInStall(boolean isFirstInstall)
    {
        // The flag shares the preferences file with the package list and the search history.
        SharedPreferences sp = context.getSharedPreferences(EDU_APP_STORE_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SHARED_FIRST_INSTALL_APP_STORE, isFirstInstall);
        editor.commit();
    }
    /**
     *<p>功能描述：得到APP是否第一次安装<p>
     */
    public boolean getIsFirstInstall()
    {
        SharedPreferences sp = context.getSharedPreferences(EDU_APP_STORE_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // Nothing has been saved until saveIsFirstInStall(false) is called, so the default of true
        // applies until then.
        return sp.getBoolean(SHARED_FIRST_INSTALL_APP_STORE, true);//第一次启动返回true
    }
}
