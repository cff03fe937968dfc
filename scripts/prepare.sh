#!/usr/bin/env bash
# Android build step that Maven has no plugin for, run in generate-sources:
# unpacks each AAR's classes onto the class paths, makes the library resources readable by
# Debian's aapt 1, and has aapt build R.java and target/resources.ap_, which Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t=$root/target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar-work" "$t/generated-sources/aapt"
mkdir -p "$t/aar-work" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/aapt"

# aapt2-era syntax that aapt 1 rejects, rewritten in a copy of a res/ folder.
fix_res() {
    local res=$1
    find "$res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
    find "$res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
        -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
    find "$res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    # aapt 1 has no navigation type: graphs become xml resources.
    if [ -d "$res/navigation" ]; then
        mkdir -p "$res/xml"
        mv "$res"/navigation/*.xml "$res/xml/"
        rmdir "$res/navigation"
    fi
    find "$res" -name '*.xml' -exec sed -i 's#@navigation/#@xml/#g' {} +
}

unpack_classes() {
    local jar=$1 out=$2
    unzip -qo "$jar" -d "$out"
}

lib_res=()
packages=()
for aar in "$t"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    work=$t/aar-work/$name
    unzip -qo "$aar" -d "$work"
    [ -f "$work/classes.jar" ] && unpack_classes "$work/classes.jar" "$t/classes"
    for jar in "$work"/libs/*.jar; do [ -f "$jar" ] && unpack_classes "$jar" "$t/classes"; done
    if [ -d "$work/res" ] && [ -n "$(ls -A "$work/res")" ]; then
        fix_res "$work/res"
        lib_res+=(-S "$work/res")
    fi
    if [ -s "$work/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/AndroidManifest.xml" | head -1)")
    fi
done
for aar in "$t"/test-aars/*.aar; do
    name=$(basename "$aar" .aar)
    [ -f "$t/aars/$name.aar" ] && continue
    work=$t/aar-work/test-$name
    unzip -qo "$aar" -d "$work"
    [ -f "$work/classes.jar" ] && unpack_classes "$work/classes.jar" "$t/test-classes"
done

app_res=$t/aar-work/app-res
cp -r src/main/res "$app_res"
fix_res "$app_res"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S "$app_res" "${lib_res[@]}" -J "$t/generated-sources/aapt" --extra-packages "$extra" \
    -F "$t/resources.ap_"

# R.navigation: the graphs were built as xml resources; their ids serve both names.
r=$t/generated-sources/aapt/com/zalbenor/android/R.java
graphs=$(find src/main/res/navigation -name '*.xml' 2>/dev/null | xargs -rn1 basename | sed 's/\.xml$//')
if [ -n "$graphs" ]; then
    block="    public static final class navigation {"
    for g in $graphs; do block="$block public static final int $g=R.xml.$g;"; done
    block="$block }"
    sed -i "0,/^    public static final class xml/s##$block\n&#" "$r"
fi

mkdir -p "$t/assets"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
android_custom_package=com.zalbenor.android
EOF
