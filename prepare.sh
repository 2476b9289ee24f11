#!/usr/bin/env bash
# Run by the build (pom.xml) before compiling: fetches the libraries of deps.txt without their transitive
# dependencies, merges their classes into the class folders, and packs the app's and the libraries'
# resources with aapt into the APK that Robolectric reads, with an R class for each library package.
set -euo pipefail
cd "$(dirname "$0")"
T=target
if [ ! -d $T/lib ]; then
  mkdir -p $T/deps
  { echo '<project><modelVersion>4.0.0</modelVersion><groupId>d</groupId><artifactId>d</artifactId><version>1</version><dependencies>'
    while IFS=: read -r g a v type scope; do
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$type</type><scope>$scope</scope><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done < deps.txt
    echo '</dependencies></project>'; } > $T/deps/pom.xml
  mvn -q -B -f $T/deps/pom.xml dependency:copy-dependencies -DoutputDirectory="$PWD/$T/lib" -Dmdep.useSubDirectoryPerScope=true
fi
for scope in compile test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  mkdir -p $out
  for f in $T/lib/$scope/*; do
    name=$(basename "$f" | sed 's/\.[a-z]*$//')
    if [[ $f == *.jar ]]; then unzip -qo "$f" -d $out; continue; fi
    d=$T/aar/$name; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -Z1 "$j" | grep '\.class$' >/dev/null && unzip -qo "$j" -d $out
    done
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
      find "$d/res" -name '*.xml' -exec sed -i -E 's#android:lStar=#app:android_lStar=#g' {} +
    fi
  done
done
res=(-S src/main/res) pkgs=()
for d in $T/aar/*; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -nE 's/.*package="([^"]*)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf $T/gen $T/classes/module-info.class; mkdir -p $T/gen
aapt package -f -M src/main/AndroidManifest.xml "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -F $T/app.apk -m -J $T/gen --auto-add-overlay --no-version-vectors \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm -f $T/gen/com/example/photoswooper/R.java
javac -nowarn -d $T/classes $(find $T/gen -name R.java)
mkdir -p $T/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.example.photoswooper\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/app.apk" > $T/test-classes/com/android/tools/test_config.properties
