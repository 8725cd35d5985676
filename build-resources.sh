#!/usr/bin/env bash
# The Android build tools' part, run by Maven: unpacks the AARs copied to target/aar, puts their
# classes in target/classes and links the app's and their resources with aapt into
# target/resources.apk for Robolectric. The app's own R is the committed R.java.
set -euo pipefail
t=$(pwd)/target
res=()
packages=()
mkdir -p "$t/classes" "$t/generated-sources/r"
for aar in "$t"/aar/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$aar")
    [ -f "$d/classes.jar" ] && (cd "$t/classes" && jar xf "$d/classes.jar")
    if [ -d "$d/res" ]; then
        # aapt v1 takes no short <id name="x"/>.
        find "$d/res" -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' {} +
        res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
done
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -m -J "$t/generated-sources/r" -F "$t/resources.apk"
rm "$t/generated-sources/r/dev/alrito/webradio/R.java"
javac -d "$t/classes" $(find "$t/generated-sources/r" -name R.java)
