#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R and the resource APK with Debian's aapt.
# Args: framework-res.apk, Jetifier's class path. Run by Maven (generate-sources) from the project root.
set -euo pipefail
framework=$1 jetifier_cp=$2
t=target
mkdir -p $t/classes $t/test-classes $t/aar $t/generated-sources/r
res_args=() packages=()
for aar in $t/aars/main/*.aar; do
  name=$(basename "$aar" .aar) dir=$t/aar/$name
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
    # aapt 1 knows no <id name="x"/> (aapt2's form) in values
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' {} + 2>/dev/null || true
    if [[ $name == *refresh-layout-kernel* ]]; then
      java -cp "$jetifier_cp" scripts/Jetify.java "$dir/classes.jar" "$dir/classes-jetified.jar"
      mv "$dir/classes-jetified.jar" "$dir/classes.jar"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d $t/classes -x 'META-INF/*'
    done
  fi
  [[ $name == *support-v4* ]] && continue   # compile-only
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
for aar in $t/aars/test/*.aar; do
  dir=$t/aar/test-$(basename "$aar" .aar)
  [ -d "$dir" ] && continue
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $t/test-classes -x 'META-INF/*'
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J $t/generated-sources/r -F $t/resources.ap_
# src/main/java holds com.dorvanex.easternqianyuan.Manifest itself
rm -f $t/generated-sources/r/com/dorvanex/easternqianyuan/Manifest.java
