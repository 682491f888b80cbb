#!/usr/bin/env bash
# Called by the build (pom.xml, generate-sources) with the target folder. Unpacks the AARs that
# Maven copied to target/aars, puts their classes into target/classes, and has Debian's aapt build
# the resource apk (target/resources.ap_) and the libraries' R classes. The app's own R.java is
# hand-written, so the generated one is dropped.
set -euo pipefail
target=$1
gen=$target/generated-sources/r
rm -rf "$gen"
mkdir -p "$gen" "$target/classes"
res=()
packages=()
for aar in "$target"/aars/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    fi
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$gen" -F "$target/resources.ap_"
rm "$gen/com/cyrovio/lockerapp/R.java"
unzip -qo "$target/test-aars/androidx.test.monitor.aar" classes.jar -d "$target/test-aars/monitor"
