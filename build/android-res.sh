#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AARs that Maven copied to
# target/aars, puts their classes into target/classes, and links the app's resources with theirs
# through Debian's aapt into R.java and target/android/resources.ap_.
# Usage: build/android-res.sh <framework-res.apk>
set -euo pipefail
framework=$1
t=target
rm -rf "$t/aars/x" "$t/generated-sources/r" "$t/android"
mkdir -p "$t/aars/x" "$t/generated-sources/r" "$t/android" "$t/classes"

libres=()
for aar in "$t"/aars/*.aar; do
  d="$t/aars/x/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/MANIFEST.MF'
  done
  if [ -d "$d/res" ]; then
    # Three things aapt v1 rejects in these libraries' resources (FACTS.md).
    find "$d/res" -name '*.xml' -exec perl -pi -e \
      's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
       s/(<attr[^>]*?) format="[^"]*"([^>]*name="android:)/$1$2/g;
       s/(<attr[^>]*name="android:[^"]*")\s+format="[^"]*"/$1/g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec perl -pi -e 's/="\@id\//="\@+id\//g' {} +
    libres+=(-S "$d/res")
  fi
done

extra=androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.fragment:androidx.cardview
extra+=:androidx.recyclerview:androidx.coordinatorlayout:androidx.constraintlayout.widget
extra+=:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate:androidx.transition
extra+=:androidx.viewpager2:com.google.android.material:com.google.android.flexbox
extra+=:com.makeramen.roundedimageview:com.otaliastudios.cameraview:com.google.android.gms.common
extra+=:com.leo.adsnet

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/android/resources.ap_" \
  -A src/main/assets -S src/main/res "${libres[@]}"
