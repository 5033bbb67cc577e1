#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, links the app's and every AAR's resources
# with Debian's aapt (R for the app and each AAR package), and writes what Robolectric and the
# tests read: test_config.properties and the hosts file that sends the app's hosts to this machine.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
U=$T/aar-unpacked
GEN=$T/generated-sources/r
rm -rf "$U" "$GEN"
mkdir -p "$U" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  d=$U/$name
  unzip -q -o "$aar" -d "$d"
  dest=$T/classes
  case "$name" in monitor-*|espresso-*) dest=$T/test-classes ;; esac
  if [ -f "$d/classes.jar" ]; then
    (cd "$dest" && unzip -q -o "$d/classes.jar" -x 'META-INF/*')
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt 1 wants <item type="id" name="x"/> where some AARs write <id name="x"/>
    find "$d/res" -path '*/values*' -name '*.xml' -exec \
      sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)">([^<]*)</id>#<item type="id" name="\1">\2</item>#g' {} +
    res_args+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$GEN" --extra-packages "$extra" -F "$T/res.apk"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/res.apk
android_merged_assets=$PWD/src/main/assets
android_custom_package=appnextstudio.trainlivelocation
PROPS

# The app's addresses stay as written; this file (read through -Djdk.net.hosts.file) sends their
# host names to the stand-in server on this machine.
{
  echo "127.0.0.1 localhost"
  for h in runningstatus.in www.indianrail.gov.in timetable.example api.liveboard.example \
           api.indianrails.in enquiry.indianrail.gov.in; do
    echo "127.0.0.1 $h"
  done
} > "$T/hosts"
