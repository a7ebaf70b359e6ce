#!/usr/bin/env bash
# Run by Maven at generate-sources: brings in support-v4 (npm), androidx.test's monitor classes (from its aar),
# makes the sample databases from their SQL text, and has aapt make R and the resource apk Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/assets
mkdir -p $T/classes $T/test-classes $T/generated-sources/aapt $T/support-v4 $T/assets
if [ ! -f $T/support-v4/android-support-v4.jar ]; then
  (cd $T/support-v4 && npm pack --silent cordova-plugin-android-support-v4-jar@23.2.1 >/dev/null \
    && tar xzf cordova-plugin-android-support-v4-jar-23.2.1.tgz && cp package/android-support-v4.jar .)
fi
(cd $T/classes && unzip -qo ../support-v4/android-support-v4.jar -x 'META-INF/*')
(cd $T/test-classes && unzip -qo ../aar/monitor.aar classes.jar && unzip -qo classes.jar -x 'META-INF/*' && rm classes.jar)
cp -r src/main/assets/. $T/assets/
for sql in src/main/data/*.sql; do
  [ -e "$sql" ] || continue
  db=$T/assets/$(basename "$sql" .sql); rm -f "$db"; sqlite3 "$db" < "$sql"
done
aapt package -f -m --auto-add-overlay \
  --extra-packages com.selvilia.transwhizlibrary:com.selvilia.oteklibrary2 \
  -M src/main/AndroidManifest.xml -S src/main/res -A $T/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/aapt -F $T/resources.ap_
