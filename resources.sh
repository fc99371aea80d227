#!/bin/sh
# Run by Maven in generate-sources: unpacks each AAR, puts its classes on the class path and makes
# R (and resources.ap_) from the app's and the AARs' resources with Debian's aapt.
set -e
t=target
res=""
for f in $t/aar/*.aar; do
    d=${f%.aar}
    rm -rf "$d"
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d $t/classes
    done
    [ -d "$d/res" ] && res="$res -S $d/res"
done
mkdir -p $t/r
aapt package -f -m --auto-add-overlay -S src/main/res $res -M src/main/AndroidManifest.xml \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $t/r -F $t/resources.ap_ \
    --extra-packages com.renrafen.keyboardlib:com.renrafen.lib.statistical:android.support.v7.appcompat:android.support.v7.recyclerview:android.support.compat:android.support.coordinatorlayout
