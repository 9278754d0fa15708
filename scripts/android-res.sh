#!/usr/bin/env bash
# Links src/main/res with the res/ of the unpacked AARs (target/aar) into target/resources.apk,
# writes R.java for the app and each library package, and puts the AARs' classes into target/classes.
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo
  $SUDO apt-get update -q
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -q aapt android-framework-res
fi

OUT=target
mkdir -p "$OUT/classes" "$OUT/generated-sources/r"
res_args=() packages=()
for file in "$OUT"/aar/*.aar; do
  aar=${file%.aar}
  if [ ! -d "$aar" ]; then
    unzip -qo "$file" -d "$aar"
    unzip -qo "$aar/classes.jar" -x 'META-INF/*' -d "$OUT/classes" 2>/dev/null
  fi
  [ -d "$aar/res" ] || continue
  # aapt 10 cannot read <id name="x"/> in values files.
  find "$aar/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
  res_args+=(-S "$aar/res")
  packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK" -J "$OUT/generated-sources/r" --extra-packages "$extra" \
  -F "$OUT/resources.apk"
