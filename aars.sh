#!/usr/bin/env bash
# Build step (run by Maven): Maven puts no AAR on a class path, so this unzips each AAR's jars into
# target/classes (test-only AARs into target/test-classes) and links the app's resources with the
# AARs' through Debian's aapt into R.java and target/resources.ap_, which Robolectric loads.
set -e
cd target
mkdir -p aar generated-sources/r test-classes/com/android/tools
res=() packages=()
for aar in aar-test/*.aar; do
  name=$(basename "$aar" .aar) out=test-classes
  [ -f "aar-main/$name.aar" ] && out=classes
  rm -rf "aar/$name" && unzip -qo "$aar" -d "aar/$name"
  for jar in "aar/$name"/classes.jar "aar/$name"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  if [ $out = classes ] && [ -n "$(ls -A "aar/$name/res" 2>/dev/null)" ]; then
    res+=(-S "aar/$name/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aar/$name/AndroidManifest.xml")")
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F resources.ap_
echo "android_resource_apk=$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
