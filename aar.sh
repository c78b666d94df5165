#!/bin/bash
# Run by Maven (generate-sources) in the project directory. Makes the AAR libraries usable:
#  - unpacks each AAR's classes.jar (and libs/*.jar) into target/classes, or target/test-classes for test-only AARs;
#    an AAR built on the old support library (android.support, no androidx) is first rewritten to androidx by
#    Jetifier, whose class path is the argument, as Android's build does with enableJetifier;
#  - aapt (v1) compiles src/main/res together with every AAR's res/ into target/resources.ap_ and writes
#    R.java for the app package and for every library package into target/generated-sources/r;
#  - writes com/android/tools/test_config.properties, which tells Robolectric where the manifest and apk are.
set -euo pipefail
T=$PWD/target FW=/usr/share/android-framework-res/framework-res.apk JETIFIER=$1
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=() pkgs=() n=0
unpack() {  # unpack AAR $1, its jars into directory $2
  local d="$T/aar/$((++n))"; mkdir -p "$d"; (cd "$d" && jar xf "$1")
  if [ "$(unzip -p "$d/classes.jar" | grep -a -o -E 'android/support/|androidx/' | sort -u)" = android/support/ ]; then
    java -cp "$JETIFIER" Jetify.java "$1" "$d.aar"; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$d.aar")
  fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$2" && jar xf "$j"); done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  # aapt v1 takes <attr format=".." name="android:x"/> in a declare-styleable (constraintlayout 2.x) as a
  # second definition of android:x ("has already been defined"): drop the format of such references.
  [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec sed -i 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  return 0
}
for a in $(tr : ' ' < "$T/aars-main.txt"); do unpack "$a" "$T/classes"; done
for a in $(tr : ' ' < "$T/aars-test.txt"); do unpack "$a" "$T/test-classes"; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I "$FW" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.valmetro.pitrupaksha
END
