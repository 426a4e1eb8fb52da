#!/bin/sh
# Does what the Android Gradle plugin would, for Maven: unpacks the AARs that
# maven-dependency-plugin copied to target/aars, jetifies those still built on the
# old support library, puts their classes in target/classes, and runs aapt (v1)
# to make R.java (app + every library package) and the resource apk Robolectric loads.
# Usage: sh build/android.sh JAVA JETIFIER_CLASSPATH   (from the pom, in the project dir)
set -eu
JAVA=$1 JCP=$2 T=target
FW=/usr/share/android-framework-res/framework-res.apk
trap 'rm -rf $T/aars' EXIT   # so a changed version leaves no stale AAR behind
rm -rf $T/aar $T/generated-sources/r $T/assets
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/assets
RES="-S src/main/res" PKGS=""
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  unzip -q "$a" -d "$d"
  if unzip -p "$d/classes.jar" | grep -aq 'android/support/' && ! unzip -p "$d/classes.jar" | grep -aq 'androidx/'; then
    "$JAVA" -cp "$JCP" build/Jetify.java "$a" "$d.aar"
    rm -rf "$d" && unzip -q "$d.aar" -d "$d"
  fi
  # aapt v1 rejects what AAPT2 accepts: <id name=../>, format= on an android: attr in a
  # styleable, and a layout's @id/x used before its @+id/x
  find "$d" -path '*/res/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
  find "$d" -path '*/res/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
  unzip -q -o "$d/classes.jar" -d $T/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes; done
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  [ -d "$d/assets" ] && cp -r "$d/assets/." $T/assets/
  PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW $RES \
  -A $T/assets -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$(echo "${PKGS#:}" | tr : '\n' | sort -u | grep -vx androidx.lifecycle.runtime | paste -sd:)"
# What Robolectric reads instead of the Android Gradle plugin's output
mkdir -p $T/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=pl.org.zenvotia.harmonogram4\n' \
  "$(pwd)/src/main/AndroidManifest.xml" "$(pwd)/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
