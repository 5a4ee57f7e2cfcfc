#!/bin/bash
# Puts the Android libraries on the classpath as an apk would hold them, and makes R with aapt:
# unpacks each aar's classes into target/classes, the viewpagerindicator apklib's sources into
# target/apklib, and runs aapt over the app's and the libraries' resources.
set -e
T=${1:-target}
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/apklib"
RES=(); PKGS=()
for a in "$T"/aar/*.aar; do
  d="$T/aar-x/$(basename "$a" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; unzip -q -o "$a" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -q -o "$j" -d "$T/classes" -x 'META-INF/*' || [ $? -eq 11 ]  # 11: nothing to exclude
    done
  fi
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for a in "$T"/aar/*.apklib; do
  if [ ! -d "$T/apklib/src" ]; then
    unzip -q -o "$a" -d "$T/apklib" -x 'libs/*'
    # the app uses CirclePageIndicator; these unused ones don't compile against today's LinearLayout
    rm -f "$T"/apklib/src/com/viewpagerindicator/{IcsLinearLayout,IconPageIndicator,TabPageIndicator}.java
  fi
  RES+=(-S "$T/apklib/res"); PKGS+=(com.viewpagerindicator)
done
if [ -f "$T/monitor/monitor-1.8.0.aar" ] && [ ! -f "$T/monitor/classes.jar" ]; then
  unzip -q -o "$T/monitor/monitor-1.8.0.aar" classes.jar -d "$T/monitor"
fi
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res -A src/main/assets "${RES[@]}" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
