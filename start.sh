#!/usr/bin/env bash
# Локальный запуск шлюза СМЭВ: заменитель СМЭВ 3 из stubs/ и Payara Micro с приложением.
# Собирает проект, только если чего-то из собранного нет. Ctrl-C останавливает оба процесса.
# Переменные: HTTP_PORT (8080), SMEV_PORT (7000), SMEV_LOCAL_DIR (local/ в корне проекта).
set -euo pipefail

ROOT=$(cd "$(dirname "$0")" && pwd)
HTTP_PORT=${HTTP_PORT:-8080}
SMEV_PORT=${SMEV_PORT:-7000}
LOCAL=$(mkdir -p "${SMEV_LOCAL_DIR:-$ROOT/local}" && cd "${SMEV_LOCAL_DIR:-$ROOT/local}" && pwd)
STUBS_JAR=$ROOT/stubs/target/smev-stubs-1.0-SNAPSHOT.jar
WAR=$ROOT/smev/target/smev.war
MICRO=$ROOT/smev/target/payara-micro.jar
PASSWORD=changeit

if [ ! -f "$STUBS_JAR" ] || [ ! -f "$WAR" ] || [ ! -f "$MICRO" ]; then
    (cd "$ROOT" && mvn -q -DskipTests package)
fi

# Ключи локальных абонентов (PKCS12, RSA, CN = идентификатор абонента)
mkdir -p "$LOCAL/keys" "$LOCAL/updates"
for id in bank1 bank2; do
    if [ ! -f "$LOCAL/keys/$id.p12" ]; then
        keytool -genkeypair -storetype PKCS12 -keystore "$LOCAL/keys/$id.p12" -storepass "$PASSWORD" \
            -alias "$id" -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=$id" >/dev/null
    fi
done

# Альтернативная конфигурация (перекрывает встроенную ru/welvatec/smev/.config)
cat > "$LOCAL/smev.config" <<CONF
smev3.routing_url=http://localhost:$SMEV_PORT/smev
abonents=bank1 bank2
abonent.bank1.eds.container=$LOCAL/keys/bank1.p12
abonent.bank1.eds.password=$PASSWORD
abonent.bank1.sender.name=Банк (локальный абонент)
abonent.bank2.eds.container=$LOCAL/keys/bank2.p12
abonent.bank2.eds.password=$PASSWORD
abonent.bank2.sender.name=Банк (абонент в тестовом режиме)
abonent.bank2.testMode=true
crypt.keystore=
smev3.one_queue_pool.interval=2
smev3.one_queue_pool.abonent=bank1
smev3.one_queue_pool.error_scorer=3
smev3.receive_queue_pool.activity=true
smev3.receive_queue_pool.interval=2
smev3.receive_queue_pool.abonent=bank1
updater.path=$LOCAL/updates
updater.hs.onlineupdate.abonent=bank1
updater.hs.onlineupdate.get.request.use=true
documentation.requests.allowed=true
CONF

java -cp "$STUBS_JAR" smev3.standin.SmevStandIn "$SMEV_PORT" &
SMEV_PID=$!
java -Dru.welvatec.jsmev.config.location="$LOCAL/smev.config" -jar "$MICRO" \
    --deploy "$WAR" --addlibs "$STUBS_JAR" --port "$HTTP_PORT" --nocluster &
MICRO_PID=$!

stop() {
    trap - INT TERM EXIT
    kill "$SMEV_PID" "$MICRO_PID" 2>/dev/null || true
    wait 2>/dev/null || true
}
trap stop INT TERM EXIT
wait -n
