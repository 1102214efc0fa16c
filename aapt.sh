#!/usr/bin/env bash
# Run by Maven in generate-sources, after the aars are copied to target/aars: unpacks each aar's
# classes into target/classes, packs the app's resources with the aars' into the resource apk that
# Robolectric reads, writes the R classes of the aars' packages to target/aapt/r, and fails when
# aapt's R for the app differs from the committed R.java.
set -euo pipefail
cd "$(dirname "$0")"
target=$PWD/target
res=(-S src/main/res)
mkdir -p "$target/classes" "$target/test-classes/com/android/tools"
for aar in "$target"/aars/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then (cd "$target/classes" && jar xf "$dir/classes.jar"); fi
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
done
rm -rf "$target/aapt" && mkdir -p "$target/aapt/r"
aapt package -f -m --auto-add-overlay \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.mediacompat \
    -M src/main/AndroidManifest.xml "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/aapt/r" -F "$target/aapt/resources.ap_"

symbols() { awk '/static final class/ {type = $5} /static final int / {sub(/.*int /, ""); gsub(/[ ;]/, ""); print type "." $0}' "$1" | sort; }
app_r=$target/aapt/r/com/obmelio/jp/newremotelwa/R.java
differs=$(comm -23 <(symbols src/main/java/com/obmelio/jp/newremotelwa/R.java) <(symbols "$app_r"))
if [ -n "$differs" ]; then
    echo "aapt's R differs from src/main/java/com/obmelio/jp/newremotelwa/R.java in:" >&2
    echo "$differs" >&2
    exit 1
fi
rm "$app_r"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$target/aapt/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPERTIES
