#!/usr/bin/env bash
# generate-sources step of the Maven build (what Gradle's Android plugin would do):
# puts the classes of each AAR on the class path, links the app's and the AARs' resources with aapt,
# writes R, BuildConfig and Robolectric's test_config.properties.
# Usage: android-resources.sh <build directory> <isGoogle>
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=$1
is_google=${2:-false}
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r/com/fendarel/ksdb" "$out/aar-res"
res_args=()
packages=(fenrolix.com.taxilibrary)
for aar in "$out"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -qo "$aar" classes.jar -d "$out/aar-tmp" 2>/dev/null && {
        unzip -qqo "$out/aar-tmp/classes.jar" -x "META-INF/*" -d "$out/classes" >/dev/null 2>&1
        rm -f "$out/aar-tmp/classes.jar"
    }
    # the support library is there for Glide's classes alone: its resources are not linked
    case "$name" in androidx.*|com.google.android.material.*) ;; *) continue ;; esac
    dir="$out/aar-res/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
        # aapt1 rejects <id name="x"/> in values files
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"( )?/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
    "${assets[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" -I "$framework" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"

cat > "$out/generated-sources/r/com/fendarel/ksdb/BuildConfig.java" <<JAVA
package com.fendarel.ksdb;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.fendarel.ksdb";
    public static final boolean isGoogle = $is_google;
}
JAVA

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.fendarel.ksdb
PROPS
