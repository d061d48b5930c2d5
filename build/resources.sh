#!/usr/bin/env bash
# Puts each unpacked AAR's classes on the class path (target/classes), links our res/ with the AARs'
# res/ through Debian's aapt into R.java and a resource apk, and points Robolectric at that apk.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aar $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=(com.alsalio com.selrara.reactlibrary com.mirito.OAuth2 com.mirito.business.examinationmanagement
      com.mirito.core.GDmap com.mirito.core.basic com.reactlibrary.print com.reactlibrary.yjp.udesk
      com.reactlibrary.yjp.shanyan)
for file in $t/aars/*.aar; do
  aar=$t/aar/$(basename "$file" .aar)
  [ "$aar" -nt "$file" ] || { rm -rf "$aar"; unzip -qo "$file" -d "$aar"; }
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d $t/classes -x 'META-INF/*'
  for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes -x 'META-INF/*'; done
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1))
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
find $t/generated-sources/r -name Manifest.java -delete
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
PROPS
